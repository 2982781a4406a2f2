/*
 * Handles the WebSocket callbacks of one XunfeiTtsSession: after the handshake it sends the
 * session payload, then turns each text frame into an ignore, failure or audio result. Audio bytes
 * are counted against the session byte cap and handed to the engine listener only while the
 * session's task is still the engine's activeCall. A frame with status 2 finishes the session,
 * sends an empty final chunk and closes the socket. Binary frames, closes and handshake or
 * transport errors all go to session.fail. session.lock and the engine lock are taken one after
 * the other, never nested, and listeners are called outside both.
 */
package speech

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.Base64

/**
 * 握手成功后发送一次请求载荷；文本帧在回调中依次解析，音频按顺序交付给当前任务的监听器。
 */
internal class TtsSocketListener(
    val session: XunfeiTtsSession
) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        // The finished check and the send share session.lock, so a cancel or fail racing the
        // handshake cannot be followed by a send; send yields false when OkHttp refuses to enqueue
        // the message.
        val sent = synchronized(session.lock) {
            if (session.finished) null else webSocket.send(session.payload)
        }
        when (sent) {
            true -> Unit
            false -> session.fail(
                XunfeiTtsDiagnostic(
                    phase = TtsPhase.PROTOCOL,
                    message = "request payload was rejected"
                )
            )
            // Null means the session ended before the handshake completed, so the new socket is
            // torn down without reporting anything.
            null -> webSocket.cancel()
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // Parsing only builds a ParsedTtsResponse with no side effects; all session changes happen
        // in the when below.
        val parsed: ParsedTtsResponse = run parse@{
            val root = runCatching {
                TtsRequestBuilder.json.parseToJsonElement(text) as? JsonObject
            }.getOrNull() ?: return@parse TtsRequestBuilder.protocolError("invalid JSON response")
            val code = (root["code"] as? JsonPrimitive)?.intOrNull
                ?: return@parse TtsRequestBuilder.protocolError("missing vendor code")
            val message = (root["message"] as? JsonPrimitive)?.contentOrNull ?: ""
            // Any nonzero vendor code becomes a VENDOR failure; for example, code 10005 is later
            // reported by fail as a retry rather than an error.
            if (code != 0) {
                return@parse TtsFailure(
                    XunfeiTtsDiagnostic(phase = TtsPhase.VENDOR, vendorCode = code, message = message)
                )
            }
            val data = root["data"]
            // A missing or JSON null data field leaves the session untouched.
            if (data == null || data is JsonNull) {
                return@parse ParsedTtsResponse.Ignore
            }
            val payload = data as? JsonObject
                ?: return@parse TtsRequestBuilder.protocolError("invalid data object")
            // 流状态只接受 0、1、2，其中 2 表示最后一帧
            val status = (payload["status"] as? JsonPrimitive)?.intOrNull?.takeIf { it in 0 until 3 }
                ?: return@parse TtsRequestBuilder.protocolError("invalid stream status")
            val audio = payload["audio"]
            var encoded = ""
            // Absent or null audio leaves encoded empty, which produces an empty chunk that can
            // still carry the final flag.
            if (audio != null && audio != JsonNull) {
                if (audio !is JsonPrimitive) {
                    return@parse TtsRequestBuilder.protocolError("invalid audio payload")
                }
                encoded = audio.contentOrNull
                    ?: return@parse TtsRequestBuilder.protocolError("invalid audio payload")
            }
            val decoded = if (encoded.isEmpty()) {
                ByteArray(0)
            } else {
                // Malformed base64 makes the decoder throw, and that becomes a protocol error
                // instead of escaping the callback.
                runCatching { Base64.getDecoder().decode(encoded) }.getOrNull()
                    ?: return@parse TtsRequestBuilder.protocolError("invalid base64 audio")
            }
            // For example, status 1 with 100 decoded bytes gives Audio(100 bytes, false), and
            // status 2 with no audio gives Audio(empty, true).
            ParsedTtsResponse.Audio(decoded, status == 2)
        }
        when (val response = parsed) {
            ParsedTtsResponse.Ignore -> Unit
            is TtsFailure -> session.fail(response.diagnostic)
            is ParsedTtsResponse.Audio -> {
                val bytes = response.bytes
                // Empty chunks skip counting and delivery but can still complete the stream below.
                if (bytes.isNotEmpty()) {
                    // 结束标志与累计字节在同一锁内检查并累加
                    val pending = synchronized(session.lock) {
                        // Comparing against the remaining headroom avoids Int overflow; with
                        // 33,554,000 bytes already counted, a 500-byte chunk exceeds the 432 left
                        // and is rejected.
                        if (session.finished || bytes.size > XunfeiTtsSession.MAX_TOTAL_AUDIO_BYTES - session.audioBytes) {
                            null
                        } else {
                            session.audioBytes += bytes.size
                            session.pending
                        }
                    }
                    // Null covers both the finished and the over-limit cases; fail returns at once
                    // when the session is already finished, so only the limit case is reported.
                    if (pending == null) {
                        session.fail(
                            XunfeiTtsDiagnostic(
                                phase = TtsPhase.PROTOCOL,
                                message = "audio response exceeds the byte limit"
                            )
                        )
                        return
                    }
                    val queued = runCatching {
                        val speech = pending.engine
                        val task = pending.task
                        val listener = synchronized(speech.lock) {
                            // When another call has replaced this task, return@runCatching ends as
                            // a success and the audio is dropped without failing the session.
                            speech.activeCall?.takeIf { it === task } ?: return@runCatching
                            speech.listener
                        }
                        // An exception thrown by the listener makes runCatching fail, which turns
                        // into a delivery failure below.
                        listener?.onTtsAudio(pending.text, bytes, false)
                    }.isSuccess
                    if (!queued) {
                        session.fail(
                            XunfeiTtsDiagnostic(phase = TtsPhase.PROTOCOL, message = "audio delivery failed")
                        )
                        return
                    }
                }
                // The final flag is handled only after this frame's own bytes have been delivered.
                if (response.finished) {
                    val completion = synchronized(session.lock) {
                        // Returning here when cancel or fail already finished the session ensures
                        // completion is reported at most once.
                        if (session.finished) return
                        session.finished = true
                        val completed = session.pending
                        val socket = session.socket
                        // Setting finished and clearing pending makes later cancel, fail and
                        // onClosed calls return without effect.
                        session.pending = null
                        Pair(completed, socket)
                    }
                    completion.first?.let { pending ->
                        val speech = pending.engine
                        val listener = synchronized(speech.lock) {
                            // If the engine has moved on, the final callback is skipped, but the
                            // socket is still closed below.
                            speech.activeCall?.takeIf { it === pending.task } ?: return@let
                            speech.activeCall = null
                            speech.listener
                        }
                        // An empty array flagged true tells the listener that the stream has
                        // ended.
                        listener?.onTtsAudio(pending.text, ByteArray(0), true)
                    }
                    // The closure code 1000 marks a normal close; the resulting onClosed reaches
                    // fail, which returns because finished is already true.
                    completion.second?.close(1000, "finished")
                }
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // The protocol carries only text frames, so any binary frame ends the session.
        session.fail(XunfeiTtsDiagnostic(phase = TtsPhase.PROTOCOL, message = "unexpected binary response"))
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        // After a normal completion this call does nothing; otherwise the server closed before the
        // final frame and the session fails.
        session.fail(XunfeiTtsDiagnostic(phase = TtsPhase.PROTOCOL, message = "connection closed before completion"))
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // Reading the body can throw, and that case is treated as having no body.
        val body = runCatching { response?.body?.string() }.getOrNull()
        val diagnostic = if (response != null) {
            val parsed = runCatching {
                // Only the first 4096 characters are parsed; a missing body becomes an empty
                // string, which fails to parse and leaves parsed null.
                TtsRequestBuilder.json.parseToJsonElement((body ?: "").take(4096)) as? JsonObject
            }.getOrNull()
            val vendorCode = (parsed?.get("code") as? JsonPrimitive)?.intOrNull
            val message = (parsed?.get("message") as? JsonPrimitive)?.contentOrNull ?: ""
            // For example, HTTP 403 with a non-JSON body gives vendorCode null and the fallback
            // message, and fail reports it as a retry.
            XunfeiTtsDiagnostic(
                phase = TtsPhase.HANDSHAKE,
                httpCode = response.code,
                vendorCode = vendorCode,
                message = message.ifEmpty { "unparseable handshake response" }
            )
        } else {
            // Without a response, only the exception's class name is kept.
            XunfeiTtsDiagnostic(phase = TtsPhase.TRANSPORT, message = t::class.java.simpleName)
        }
        if (response != null) {
            // Closing releases the handshake response; errors from closing are ignored.
            runCatching { response.close() }
        }
        session.fail(diagnostic)
    }
}
