/*
 * Holds the state of one single-use synthesis attempt over a WebSocket. connect registers the
 * pending request and opens the socket with a TtsSocketListener; cancel, fail or the listener's
 * completion then end it. All mutable fields are guarded by lock, and finished switches to true
 * only once, after which every ending path returns early. Engine listeners are notified outside
 * lock, and only if the request's task is still the engine's activeCall.
 */
package speech

import android.util.Log
import okhttp3.Request
import okhttp3.WebSocket
import java.net.URI
import java.net.URISyntaxException

internal class XunfeiTtsSession(
    val factory: WebSocket.Factory,
    val url: String,
    val payload: String
) {
    val lock = Any()
    var pending: PendingApiTts? = null
    var socket: WebSocket? = null
    var finished = false
    /**
     * Running total of delivered audio bytes, checked against MAX_TOTAL_AUDIO_BYTES by the
     * listener.
     */
    var audioBytes = 0

    /**
     * Ends the session without notifying any listener, and cancels the socket outside the lock.
     */
    fun cancel() {
        val target = synchronized(lock) {
            if (finished) return
            finished = true
            pending = null
            socket
        }
        target?.cancel()
    }

    @Throws(URISyntaxException::class)
    fun connect(request: PendingApiTts) {
        val accepted = synchronized(lock) {
            // Accepts only the first request on a fresh session; a later call or one after cancel
            // does nothing.
            if (finished || pending != null || socket != null) false else {
                pending = request
                true
            }
        }
        if (accepted) {
            val uri = URI(url)
            val socketRequest = Request.Builder().url(url).build()
            // 签名后的请求目标在构建 Request 后必须保持不变
            if (socketRequest.url.host != uri.host ||
                socketRequest.url.encodedPath != uri.rawPath ||
                socketRequest.url.encodedQuery != uri.rawQuery
            ) {
                throw IllegalStateException("Signed Xunfei WebSocket request target could not be preserved")
            }
            val created = factory.newWebSocket(socketRequest, TtsSocketListener(this))
            // A cancel or fail during newWebSocket could not see the socket yet, so the socket is
            // cancelled here instead.
            val cancelCreated = synchronized(lock) {
                if (finished) true else {
                    socket = created
                    false
                }
            }
            if (cancelCreated) created.cancel()
        }
    }

    fun fail(diagnostic: XunfeiTtsDiagnostic) {
        val (callback, target) = synchronized(lock) {
            if (finished) return
            finished = true
            val callback = pending
            val target = socket
            pending = null
            callback to target
        }
        callback?.let { pending ->
            val speech = pending.engine
            val connectedListener = synchronized(speech.lock) {
                speech.activeCall?.takeIf { it === pending.task } ?: return@let
                speech.activeCall = null
                speech.listener
            }
            Log.w("XunfeiWebSocketTts", "讯飞朗读失败：$diagnostic")
            // 鉴权被拒（握手 HTTP 401/403 或厂商码 10005）与其他失败分别上报
            val rejected =
                (diagnostic.phase == TtsPhase.HANDSHAKE &&
                    (diagnostic.httpCode == 401 || diagnostic.httpCode == 403)) ||
                    ((diagnostic.phase == TtsPhase.HANDSHAKE || diagnostic.phase == TtsPhase.VENDOR) &&
                        diagnostic.vendorCode == 10005)
            // For example, HANDSHAKE with HTTP 401 or VENDOR with code 10005 gives onTtsRetry,
            // while a TRANSPORT failure always gives onTtsError.
            if (rejected) {
                connectedListener?.onTtsRetry(pending.text)
            } else {
                connectedListener?.onTtsError(pending.text)
            }
        }
        // The socket is null if the failure came before connect stored it.
        target?.cancel()
    }

    internal companion object {
        /**
         * 32 × 1024 × 1024 = 33,554,432 bytes of decoded audio per session.
         */
        internal const val MAX_TOTAL_AUDIO_BYTES: Int = 32 * 1024 * 1024
    }
}
