/*
 * Packs one of several deferred actions into a single `() -> Any?`, whose receiver and argument
 * are cast according to kind. Kind 0 starts a Tencent recognition session, 1 calls a string
 * callback, and 2 counts keyboard switches and may offer a default-mode dialog. Kind 3 reserves
 * and starts a voice session through the shared coordinator, kinds 4 and 5 deliver async
 * text-fetch state or text, and every higher kind hands a callback result to a waiting owner. The
 * time field is a token in kinds 0, 4 and the last branch, where stale work is dropped on
 * mismatch, and a clock in kind 2.
 */
package app.speech

import callback.CallbackResult
import com.tencent.aai.AAIClient
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.valmetia.newime.app.ComposeImeService
import dialog.ResultCallback
import input.AsyncTextFetcher
import input.CallbackOwner
import input.FetchRequest
import input.FetchState
import input.IdleFetchState
import input.ImeCallback
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref
import listener.TencentListenerAdapter
import app.settings.backup.InputMode2 as InputMode
import app.ui2.AppMessageDialogRequest
import tencent.AsrHandle
import ui.FetchResultTask
import ui.ImeAction
import ui.InputModeNames
import ui.SessionStartTask

/**
 * Deferred action run as a `() -> Any?`; [kind] selects which of the bundled actions runs.
 */
class RecognitionTask private constructor(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
    @JvmField val time: Long,
) : () -> Any? {

    /**
     * Kind 3 reserves the coordinator's single active slot and starts a voice session for request.
     * invoke returns a start result here, not Unit.
     */
    constructor(request: RecognitionRequest, service: ComposeImeService, time: Long) :
        this(3, service, request, time)

    /** Kind 2: after the keyboard switched to [mode], may offer to make it the default keyboard. */
    constructor(service: ComposeImeService, mode: InputMode, time: Long) : this(2, service, mode, time)

    /**
     * This generic form serves the kinds without a dedicated constructor, such as 0, 1, 4 and 5.
     * Here kind comes last, while the primary constructor takes it first.
     */
    constructor(receiver: Any?, argument: Any?, time: Long, kind: Int) :
        this(kind, receiver, argument, time)

    /**
     * Kind 6 falls into invoke's final branch, which handles every kind above 5.
     */
    constructor(owner: CallbackOwner, time: Long, result: CallbackResult) :
        this(6, owner, result, time)

    /**
     * Kind 4 compares generation and state under fetcher.lock, but onState runs after the lock is
     * released. A notification whose generation or state has moved on since the task was made is
     * dropped.
     */
    private fun notifyIfCurrent(): Any {
        val fetcher = receiver as AsyncTextFetcher
        val state = argument as FetchState
        val current = synchronized(fetcher.lock) {
            fetcher.generation == time && fetcher.state == state
        }
        if (current) {
            fetcher.onState.invoke(state)
        }
        return Unit
    }

    /**
     * Kind 5 reads the text without the lock, and only when the fetcher is not idle and the
     * request is enabled. Otherwise the captured Result holds null, and if readText throws it
     * holds the failure instead of aborting.
     */
    private fun fetchAndDeliver(): Any {
        val fetcher = receiver as AsyncTextFetcher
        val request = argument as FetchRequest
        val text = runCatching {
            val state = synchronized(fetcher.lock) { fetcher.state }
            if (state != IdleFetchState && request.isEnabled()) fetcher.readText() else null
        }
        // Idle is checked again under the lock because it can change during the read. The result
        // is submitted only while the fetcher is still active, and onSkipped runs when it went
        // idle or submit returned false.
        val posted = synchronized(fetcher.lock) {
            fetcher.state != IdleFetchState &&
                fetcher.dispatcher.submit(FetchResultTask(text, fetcher, request, time))
        }
        if (!posted) {
            request.onSkipped()
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val request = argument as RecognitionRequest
                // FAILED is the default. It is returned when create throws, and it stays when the
                // start call or its casts throw.
                var outcome = StartOutcome.FAILED
                val session = receiver as TencentVoiceSession
                // A task from a superseded start returns STALE without creating anything.
                if (!session.isCurrent(time)) {
                    outcome = StartOutcome.STALE
                } else {
                    val prepared = try {
                        session.factory.create(request)
                    } catch (e: Throwable) {
                        return outcome
                    }
                    // The prepared session is published, and waiters on preparedCondition are
                    // woken, before currency is checked again. Waiters are therefore released even
                    // when this start turns out to be stale.
                    val lock = session.lock
                    lock.withLock {
                        session.prepared = prepared
                        session.preparedCondition.signalAll()
                    }
                    // This second check is needed because create can take long enough for a newer
                    // start to replace this one.
                    if (!session.isCurrent(time)) {
                        outcome = StartOutcome.STALE
                    } else {
                        try {
                            val adapter = TencentListenerAdapter(session.listener)
                            val handle = prepared.clientHandle as AsrHandle
                            val audioRequest = prepared.request as AudioRecognizeRequest
                            val configuration = prepared.configuration as AudioRecognizeConfiguration
                            (handle.target as AAIClient).startAudioRecognize(audioRequest, adapter, adapter, configuration)
                            // Listener callbacks may already have run inside startAudioRecognize.
                            // A synchronous failure wins first, then a start already reported by a
                            // callback. Otherwise state becomes STARTED only if the session was
                            // neither cancelled nor released in the meantime, and anything else is
                            // STALE.
                            outcome = lock.withLock {
                                when {
                                    session.synchronousFailure -> StartOutcome.SYNCHRONOUS_FAILURE
                                    session.callbackStarted -> StartOutcome.STARTED
                                    !session.cancelled && !session.released -> {
                                        session.state = SessionState.STARTED
                                        StartOutcome.STARTED
                                    }
                                    else -> StartOutcome.STALE
                                }
                            }
                        } catch (e: Throwable) {
                            // A failed start is reported as FAILED.
                        }
                    }
                }
                return outcome
            }
            // Kind 1 forwards argument and time to the callback receiver and discards its return
            // value.
            1 -> {
                (receiver as (String, Long) -> Any?).invoke(argument as String, time)
                return Unit
            }
            2 -> {
                val service = receiver as ComposeImeService
                val defaultMode = service.settingsRepository.settings.value.defaultKeyboard
                var shouldPrompt = false
                // Switches are tracked only while input is active and no dialog is showing.
                if (service.isInputActive && service.dialogState.value == null) {
                    val tracker = service.defaultModeTracker
                    val selected = argument as InputMode
                    val since = tracker.lastSwitchAt
                    // Without a recorded switch time nothing is counted.
                    if (since != null) {
                        // The mode is compared with the default by identity. Once prompted is
                        // true, no further switches are counted.
                        if (!tracker.prompted && selected !== defaultMode) {
                            val elapsed = time - since
                            // A switch counts only if it is 0 to 3000 ms after lastSwitchAt. For
                            // example, since 10000 with time 12500 gives an elapsed 2500, which
                            // counts, while time 13500 gives 3500 and is ignored, as is any time
                            // before since.
                            if (0L <= elapsed && elapsed < 3001L) {
                                val counts = tracker.switchCounts
                                val count = (counts[selected] ?: 0) + 1
                                counts[selected] = count
                                // The count is kept per mode, and only the third counted switch to
                                // the same mode sets shouldPrompt. prompted is written on every
                                // counted switch, so it turns true exactly on that third one.
                                if (count == 3) {
                                    shouldPrompt = true
                                }
                                tracker.prompted = shouldPrompt
                            }
                        }
                    }
                    if (shouldPrompt) {
                        // The message embeds the mode's display name. The confirm button carries
                        // an ImeAction for the selected mode, and the cancel button carries an
                        // ImeCallback.
                        val message = "\u5c06\u300c" + InputModeNames.displayName(selected) +
                            "\u300d\u8bbe\u4e3a\u9ed8\u8ba4\u8f93\u5165\u6cd5\uff1f\u4e0b\u6b21\u6253\u5f00\u952e\u76d8\u65f6\u4f1a\u4f7f\u7528\u5b83\u3002"
                        service.showDialog(
                            AppMessageDialogRequest(
                                "\u8bbe\u7f6e\u9ed8\u8ba4\u8f93\u5165\u6cd5",
                                message,
                                "\u8bbe\u4e3a\u9ed8\u8ba4",
                                ImeAction(28, service, selected),
                                "\u53d6\u6d88",
                                ImeCallback(service, 10),
                            ),
                        )
                    }
                }
                return Unit
            }
            3 -> {
                val request = argument as RecognitionRequest
                val service = receiver as ComposeImeService
                val resultSink = com.netease.nis.quicklogin.d_2(time, service)
                // The coordinator is read under the manager's lock. If it is null, the start gives
                // an UnavailableResult with its own message.
                val coordinator = synchronized(VoiceSessionManager.lock) { VoiceSessionManager.session }
                val result: Any
                if (coordinator != null) {
                    // Under coordinator.lock, a shut-down coordinator returns UnavailableResult
                    // and an occupied slot returns VoiceStartBusy, both straight out of invoke.
                    // Otherwise a PendingSlot with the next id becomes activeSlot, so any start
                    // that follows sees busy.
                    val slot = synchronized(coordinator.lock) {
                        if (coordinator.shutDown) {
                            return UnavailableResult("\u8bed\u97f3\u8bc6\u522b\u670d\u52a1\u5f53\u524d\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002")
                        }
                        if (coordinator.activeSlot != null) {
                            return VoiceStartBusy
                        }
                        PendingSlot(++coordinator.nextId).also { coordinator.activeSlot = it }
                    }
                    // The provider lookup runs outside the lock. Each failure before the claim
                    // releases the reservation: a throwing lookup gives FailedResult and an
                    // unlisted provider gives UnavailableResult.
                    val available = runCatching { coordinator.catalog.availableProviders() }
                    if (available.isSuccess) {
                        if (!available.getOrThrow().contains(request.provider)) {
                            coordinator.releaseSlot(slot)
                            result = UnavailableResult("\u8bed\u97f3\u8bc6\u522b\u670d\u52a1\u5f53\u524d\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002")
                        } else {
                            // Availability is checked a second time before the engine is built. A
                            // missing factory entry makes getValue throw, and runCatching turns
                            // that into the same FailedResult as a factory exception.
                            val created = runCatching {
                                val catalog = coordinator.catalog
                                val provider = request.provider
                                val engine = if (!catalog.availableProviders().contains(provider)) {
                                    Result.failure(IllegalArgumentException("Voice provider is unavailable"))
                                } else {
                                    runCatching { catalog.factories.getValue(provider).invoke() }
                                }
                                engine.getOrThrow()
                            }
                            if (created.isSuccess) {
                                val engine = created.getOrThrow()
                                val session = ActiveSession(slot.id, engine, resultSink, DispatcherBinding(coordinator.dispatcher))
                                var claimed = false
                                // The engine is attached only if the coordinator is still running,
                                // the slot is still the active one, and it was not cancelled while
                                // the engine was built. A stop requested on the slot in that
                                // window carries over to the session.
                                synchronized(coordinator.lock) {
                                    if (!coordinator.shutDown && coordinator.activeSlot === slot && !slot.cancelled) {
                                        session.stopRequested = slot.stopRequested
                                        coordinator.activeSlot = session
                                        claimed = true
                                    }
                                }
                                if (!claimed) {
                                    // If the claim is lost, the new session goes to its worker
                                    // with CoordinatorTask kind 2, and the start reports failure.
                                    session.worker.post(true, CoordinatorTask(coordinator, session, 2))
                                    result = FailedResult("\u8bed\u97f3\u8bc6\u522b\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
                                } else {
                                    // SessionStartTask reports through these flags, which are read
                                    // as soon as post returns. Any flag not set by then counts as
                                    // false, which yields FailedResult.
                                    val started = Ref.BooleanRef()
                                    val failed = Ref.BooleanRef()
                                    val stopped = Ref.BooleanRef()
                                    val stopNeeded = Ref.BooleanRef()
                                    session.worker.post(
                                        true,
                                        SessionStartTask(coordinator, failed, started, session, engine, request, stopped, stopNeeded),
                                    )
                                    // Success needs started without failed. If the task did not
                                    // stop the session itself but asked for a stop, stopSession
                                    // runs here after the start, and both paths report
                                    // StartedResult.
                                    if (started.element && !failed.element) {
                                        if (stopped.element) {
                                            result = StartedResult
                                        } else {
                                            if (stopNeeded.element) {
                                                coordinator.stopSession(session)
                                            }
                                            result = StartedResult
                                        }
                                    } else {
                                        result = FailedResult("\u8bed\u97f3\u8bc6\u522b\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
                                    }
                                }
                            } else {
                                coordinator.releaseSlot(slot)
                                result = FailedResult("\u8bed\u97f3\u8bc6\u522b\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
                            }
                        }
                    } else {
                        coordinator.releaseSlot(slot)
                        result = FailedResult("\u8bed\u97f3\u8bc6\u522b\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002")
                    }
                } else {
                    result = UnavailableResult("\u8bed\u97f3\u8bc6\u522b\u670d\u52a1\u5c1a\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002")
                }
                return result
            }
            4 -> return notifyIfCurrent()
            5 -> return fetchAndDeliver()
            else -> {
                // The pending callback is taken and cleared under the slot lock only when its
                // token equals time. A result for an older request therefore leaves a newer
                // pending entry untouched, and the callback runs after the lock is released.
                val owner = receiver as CallbackOwner
                val result = argument as CallbackResult
                val slot = owner.slot
                var pendingCallback: ResultCallback? = null
                synchronized(slot) {
                    var pending = slot.pending
                    if (pending != null) {
                        if (pending.token != time) {
                            pending = null
                        }
                        if (pending != null) {
                            slot.pending = null
                            pendingCallback = pending.callback
                        }
                    }
                }
                pendingCallback?.invoke(result)
                return Unit
            }
        }
    }
}
