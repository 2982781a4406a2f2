/*
 * Runs one of several deferred actions chosen by kind, using id and callback as that action's
 * inputs. Kind 0 finishes a quick-login attempt. Kind 1 reports a failed voice stop. Kinds 3 and 4
 * act only when id still matches the target's current counter, so a stale scheduled run does
 * nothing. Kind 2 and the default branch check a ping state under the target's lock and then write
 * a ping or fail it. Kinds 2 and the default return a Long, kind 0 returns whatever completion
 * returns, and the others return Unit.
 */
package quicklogin.ui

import app.speech.ErrorResult
import app.speech.VoiceInputSession
import app.ui3.CommandEngineRunner
import app.ui3.IdleState
import com.valmetia.newime.app.ComposeImeService
import java.io.IOException
import java.net.SocketTimeoutException
import okio.ByteString

/**
 * Shared deferred callback; [kind] selects which target it acts on.
 */
class DelayedAction(val id: Long, val callback: Any?, val kind: Int) : () -> Any? {
    /**
     * Same fields with the first two arguments swapped, so callers can pass callback before id.
     */
    constructor(callback: Any?, id: Long, kind: Int) : this(id, callback, kind)

    override fun invoke(): Any? =
        when (kind) {
            // completeWithResult ignores the call unless id is still the current login id, so a
            // late run is harmless.
            0 -> YidunQuickLoginManager.completeWithResult(id, callback as YidunQuickLoginResult)

            1 -> {
                (callback as VoiceInputSession).reportError(id, ErrorResult("VOICE_STOP_FAILED", "语音识别结束失败，请重新按住说话。", null))
                Unit
            }

            2 -> {
                // HTTP/2 keep-alive ping: fail the connection when the previous ping got no pong.
                val connection = callback as f4.p_2
                val missingPong =
                    synchronized(connection) {
                        // The comparison and the increment of l_3 happen inside one synchronized
                        // block, so two runs cannot both pass the check.
                        if (connection.m < connection.l_3) {
                            true
                        } else {
                            connection.l_3 = connection.l_3 + 1L
                            false
                        }
                    }
                if (missingPong) {
                    // Returns -1L after failing the connection; a successful ping write returns id
                    // unchanged.
                    connection.b(f4.b.PROTOCOL_ERROR, f4.b.PROTOCOL_ERROR, null)
                    -1L
                } else {
                    try {
                        connection.x.l(1, 0, false)
                    } catch (e: IOException) {
                        connection.b(f4.b.PROTOCOL_ERROR, f4.b.PROTOCOL_ERROR, e)
                    }
                    id
                }
            }

            3 -> {
                val service = callback as ComposeImeService
                // A toggle is dropped if voiceRequestCounter has moved on since this action was
                // scheduled.
                if (id == service.voiceRequestCounter) {
                    service.handleVoiceToggle()
                }
                Unit
            }

            4 -> {
                val runner = callback as CommandEngineRunner
                val shouldInvoke =
                    synchronized(runner.lock) {
                        // The callback fires only when the runner is idle, no reset has happened
                        // since scheduling, a flush is flagged and no commands are queued; the
                        // flag is cleared inside the lock so only one run acts on it.
                        val shouldInvoke =
                            runner.state == IdleState &&
                                id == runner.resetCount &&
                                (runner.flushScheduled && runner.pendingCommands.isEmpty())
                        if (shouldInvoke) {
                            runner.flushScheduled = false
                        }
                        shouldInvoke
                    }
                if (shouldInvoke) {
                    // runCatching swallows callback failures, so resumePending is still cleared
                    // and drain still runs.
                    runCatching { runner.callback.invoke() }
                }
                synchronized(runner.lock) {
                    runner.resumePending = false
                }
                runner.drain()
                Unit
            }

            else -> {
                // WebSocket keep-alive ping: fail the socket when the previous ping got no pong.
                val webSocket = callback as o4.f
                var pingWriter: o4.j? = null
                var pingErrorTime = -1
                // Fields are read and updated under the socket's lock, but the write happens after
                // the lock is released; a null writer or set v means nothing is sent.
                synchronized(webSocket) {
                    if (!webSocket.v) {
                        pingWriter = webSocket.l_3
                        if (pingWriter != null) {
                            pingErrorTime = if (webSocket.x) webSocket.w else -1
                            webSocket.w++
                            webSocket.x = true
                        }
                    }
                }
                val writer = pingWriter
                if (writer != null) {
                    // pingErrorTime becomes w only when x was already true; otherwise it stays -1
                    // and a ping frame is written.
                    if (pingErrorTime != -1) {
                        webSocket.b(
                            SocketTimeoutException("sent ping but didn't receive pong within ${webSocket.d}ms (after ${pingErrorTime - 1} successful ping/pongs)"),
                            null,
                        )
                    } else {
                        try {
                            writer.b(ByteString.EMPTY, 9)
                        } catch (e: IOException) {
                            webSocket.b(e, null)
                        }
                    }
                }
                id
            }
        }
}
