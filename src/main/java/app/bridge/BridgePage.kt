/*
 * Runs one web page's side of a message bridge to native code. onMessage parses each raw message
 * and answers bridge.connect and bridge.getCapabilities at once. Any other call is registered as a
 * pending call, and handleRequest then runs the native handler in a coroutine under a per-method
 * timeout. The fields connected, closed, pageSession and pendingCalls are shared across threads
 * and guarded by lock. respond and close both remove pending entries under that lock, so each
 * pending entry is answered at most once. Every reply is posted on the main looper to the reply
 * channel that sent the request.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import androidx.webkit.JavaScriptReplyProxy
import app.ui3.NativeBridgeHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * timeoutProvider returns milliseconds for withTimeout, and clock returns milliseconds used only
 * for call durations.
 */
class BridgePage constructor(
    private val pageName: String,
    private val dispatcher: NativeBridgeHandler,
    private val scope: CoroutineScope,
    private val availabilityCheck: () -> WebBridgeError?,
    private val timeoutProvider: (String) -> Long = DefaultTimeoutFunction.defaultTimeout,
    val maxPendingCalls: Int = 32,
    private val clock: () -> Long = { System.nanoTime() / 1_000_000 },
) {
    // Guards connected, closed, pageSession and pendingCalls; no reply is sent while it is held.
    val lock = Any()
    var connected = false
    // Set only by close and never reset, so a closed page refuses every later call.
    var closed = false
    /** The reply channel of the document that connected; events go there. */
    var pageSession: JavaScriptReplyProxy? = null
    // If reading supportedMethods throws, the set is empty, and every method other than the bridge
    // methods gets METHOD_NOT_FOUND.
    private val allowedMethodSet: Set<String> = runCatching {
        dispatcher.supportedMethods.toSet()
    }.getOrDefault(emptySet())
    // Keyed by request id. onMessage adds the entry before handleRequest runs, and respond or
    // close removes it.
    private val pendingCalls = LinkedHashMap<String, PendingCall>()

    // Expects onMessage to have registered request.id already; if the entry is gone, the job is
    // cancelled and nothing is sent.
    fun handleRequest(request: WebBridgeRequest) {
        // The availability check runs outside the lock, and an exception from it becomes
        // INTERNAL_ERROR.
        val initialError = runCatching { availabilityCheck() }
            .getOrElse {
                WebBridgeError(
                    code = BridgeErrorCode.INTERNAL_ERROR,
                    message = "Bridge availability check failed",
                )
            }
        // Checks are ordered so that an availability error wins over NOT_READY, which wins over
        // METHOD_NOT_FOUND.
        val immediateError = synchronized(lock) {
            when {
                initialError != null -> initialError
                !connected || closed ->
                    WebBridgeError(
                        code = BridgeErrorCode.NOT_READY,
                        message = "Call bridge.connect first",
                    )
                request.method !in allowedMethodSet -> WebBridgeError(
                    code = BridgeErrorCode.METHOD_NOT_FOUND,
                    message = "Method is not available",
                )
                else -> null
            }
        }
        if (immediateError != null) {
            // respond removes the pending entry, which frees its slot under maxPendingCalls.
            respond(request.id, Failure2(immediateError))
            return
        }

        // The job is lazy so that it can be stored in the pending entry before it runs; close can
        // then always cancel it.
        val nativeJob = scope.launch(start = CoroutineStart.LAZY) {
            val nativeResult = try {
                // For example, ui.alert gets 300000 ms by default and any other method gets 20000
                // ms.
                withTimeout(timeoutProvider(request.method)) {
                    dispatcher.handle(
                        WebBridgeCall(
                            id = request.id,
                            method = request.method,
                            params = request.params,
                            sourceOrigin = pageName,
                        ),
                    )
                }
            } catch (timeout: TimeoutCancellationException) {
                // TimeoutCancellationException is a CancellationException, so this clause must
                // come before the general one.
                Failure2(
                    code = BridgeErrorCode.TIMEOUT,
                    message = "Request timed out",
                )
            } catch (exception: CancellationException) {
                // Rethrown so that a cancel from close or from scope ends the coroutine without
                // calling respond.
                throw exception
            } catch (failure: Throwable) {
                Failure2(
                    code = BridgeErrorCode.INTERNAL_ERROR,
                    message = "Native call failed",
                )
            }
            // The bridge may have become unavailable while the native call was running
            val finalError = runCatching { availabilityCheck() }
                .getOrElse {
                    WebBridgeError(
                        code = BridgeErrorCode.INTERNAL_ERROR,
                        message = "Bridge availability check failed",
                    )
                }
            // An availability error found after the call replaces even a successful native result.
            val finalResult = finalError
                ?.let { Failure2(it) }
                ?: nativeResult
            respond(request.id, finalResult)
        }

        // close may have cleared the entry between registration and here, so the job starts only
        // if the entry is still present.
        val canStart = synchronized(lock) {
            val pendingCall = pendingCalls[request.id]
            if (pendingCall == null || closed) {
                false
            } else {
                pendingCall.job = nativeJob
                true
            }
        }
        if (canStart) {
            nativeJob.start()
        } else {
            // Cancelling completes the unstarted lazy job, so it does not stay attached to scope.
            nativeJob.cancel()
        }
    }

    // Whichever of result, timeout or close removes the entry first answers; later calls for the
    // same id return silently.
    fun respond(requestId: String, result: BridgeResult2) {
        val pendingCall = synchronized(lock) {
            pendingCalls.remove(requestId)
        } ?: return

        val response = BridgeProtocol.serializeResponse(requestId, result)
        // Size is counted in UTF-8 bytes. A result that serializes to 40000 bytes is over 32768,
        // so it is replaced, and the replacement is what gets reported.
        val safeResult: BridgeResult2 = if (response.toByteArray().size > BridgeProtocol.MAX_MESSAGE_BYTES) {
            Failure2(
                code = BridgeErrorCode.INTERNAL_ERROR,
                message = "Native response is too large",
            )
        } else {
            result
        }
        val durationMs = (clock() - pendingCall.startedAt).coerceAtLeast(0L)
        // A failure in reportCall is swallowed, so the reply is still sent.
        runCatching {
            dispatcher.reportCall(pendingCall.method, pageName, safeResult, durationMs)
        }
        // The reply goes to the channel that sent the request, not to pageSession.
        sendMessage(pendingCall.owner, BridgeProtocol.serializeResponse(requestId, safeResult))
    }

    fun close() {
        val calls = synchronized(lock) {
            // Returning here makes a second close do nothing.
            if (closed) {
                return
            }
            closed = true
            connected = false
            pageSession = null
            // The entries are copied so that cancelling and replying happen outside the lock.
            val allCalls = pendingCalls.values.toList()
            pendingCalls.clear()
            allCalls
        }
        for (call in calls) {
            // job is still null if handleRequest has not stored it yet; that handleRequest then
            // finds no entry and cancels its own job.
            call.job?.cancel()
            val closeResult = Failure2(
                code = BridgeErrorCode.PAGE_CLOSED,
                message = "Page was closed",
            )
            val durationMs = (clock() - call.startedAt).coerceAtLeast(0L)
            runCatching {
                dispatcher.reportCall(call.method, pageName, closeResult, durationMs)
            }
            sendMessage(call.owner, BridgeProtocol.serializeResponse(call.requestId, closeResult))
        }
    }

    /**
     * A message from the page: bridge.connect binds the page's reply channel and answers the
     * capabilities, bridge.getCapabilities answers them again, every other method waits as a
     * pending call (at most [maxPendingCalls]) for the native handler's result.
     */
    fun onMessage(rawMessage: String, owner: JavaScriptReplyProxy) {
        // A parse failure is answered with INVALID_PARAMS and whatever id the parser could keep,
        // or null.
        val request = when (val parsed = BridgeProtocol.parseRequest(rawMessage)) {
            is Failure -> return sendMessage(owner, BridgeProtocol.serializeError(parsed.requestId, parsed.error))
            is Success -> parsed.request
        }
        // successResult sorts this list, so its insertion order does not reach the page.
        val capabilities = LinkedHashSet(BridgeProtocol.allowedMethods + allowedMethodSet)
        if (request.method in BridgeProtocol.allowedMethods) {
            // For bridge methods, an availability error takes priority; on a closed page the
            // return inside synchronized sends no reply at all.
            val error = runCatching { availabilityCheck() }.getOrElse { WebBridgeError(BridgeErrorCode.INTERNAL_ERROR, "Bridge availability check failed") }
                ?: synchronized(lock) {
                    if (closed) return
                    // A repeated connect rebinds pageSession to the newest owner.
                    if (request.method == "bridge.connect") {
                        connected = true
                        pageSession = owner
                        null
                    } else if (!connected) WebBridgeError(BridgeErrorCode.NOT_READY, "Call bridge.connect first") else null
                }
            // getCapabilities before any connect gets NOT_READY instead of the list.
            val result = error?.let { Failure2(it) } ?: BridgeProtocol.successResult(capabilities)
            return sendMessage(owner, BridgeProtocol.serializeResponse(request.id, result))
        }
        val busy = synchronized(lock) {
            // With the default of 32, a 33rd concurrent call gets BUSY. A duplicate id also gets
            // BUSY and leaves the existing entry untouched.
            if (pendingCalls.containsKey(request.id) || pendingCalls.size >= maxPendingCalls) {
                true
            } else {
                pendingCalls[request.id] = PendingCall(request.id, request.method, owner, clock())
                false
            }
        }
        if (busy) {
            sendMessage(owner, BridgeProtocol.serializeResponse(request.id, Failure2(BridgeErrorCode.BUSY, "Too many pending calls")))
        } else {
            handleRequest(request)
        }
    }

    fun dispose() = close()

    /** Replies go out on the main thread, as the reply channel asks. */
    private fun sendMessage(owner: JavaScriptReplyProxy, message: String) {
        // Posting lets sendMessage be called from any thread; exceptions from postMessage are
        // swallowed.
        mainHandler.post { runCatching { owner.postMessage(message) } }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
}

/** A page call waiting for its native result; [job] runs it. */
class PendingCall(val requestId: String, val method: String, val owner: JavaScriptReplyProxy, val startedAt: Long) {
    /**
     * Stored by handleRequest under lock; it stays null until then.
     */
    var job: Job? = null
}
