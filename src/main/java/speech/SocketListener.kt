/*
 * Runs one speech WebSocket session. On open it sends one framed request carrying the session
 * payload. Each binary reply is then decoded by parseFrame. Audio chunks go to a PcmPlayer on the
 * pending job, and event 152 sends a closing frame and closes the session. Error frames,
 * unparsable frames, event 153, transport failure and remote close all go to
 * SpeechSocket.cancelSession, whose closed flag under session.lock lets only the first teardown
 * act.
 */
package speech

import java.nio.ByteBuffer
import java.nio.ByteOrder
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class SocketListener(
    private val session: SpeechSocket,
    private val pending: CompletionListener,
) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        // Sending under session.lock keeps a concurrently closed session from getting the request;
        // the block yields null if already closed, else the Boolean from send.
        val sent = synchronized(session.lock) {
            if (session.closed) return@synchronized null
            val payload = session.payload
            // Header bytes, a 4-byte big-endian length, then the payload: a 100-byte payload gives
            // a 108-byte frame.
            val frame = ByteBuffer.allocate(8 + payload.size)
                .order(ByteOrder.BIG_ENDIAN)
                .put(0x11.toByte())
                .put(0x10.toByte())
                .put(0x10.toByte())
                .put(0.toByte())
                .putInt(payload.size)
                .put(payload)
                .array()
            webSocket.send(frame.toByteString())
        }
        // Null drops only this socket; false means send was refused, which tears down the whole
        // session.
        if (sent == null) {
            webSocket.cancel()
        } else if (!sent) {
            SpeechSocket.cancelSession(session)
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        val frame = parseFrame(bytes.toByteArray())
        if (frame == null || frame.errorCode != null || frame.event == 153) {
            SpeechSocket.cancelSession(session)
            return
        }
        if (frame.audio.isNotEmpty()) {
            // Buffered audio per session is capped at 32 MiB.
            val reservation = synchronized(session.lock) {
                // Space is reserved against the cap before the player is touched; a closed session
                // or a chunk that would pass the cap yields null and cancels.
                if (
                    session.closed ||
                        session.bufferedBytes + frame.audio.size > 32 * 1024 * 1024
                ) {
                    null
                } else {
                    session.bufferedBytes += frame.audio.size
                    pending
                }
            }
            val status = reservation ?: run {
                SpeechSocket.cancelSession(session)
                return
            }
            val runtime = status.owner
            val job = status.job
            if (!runtime.isActive(job) || frame.audio.isEmpty()) {
                runtime.finishSession(job, false)
            } else {
                // The job's existing player is reused unless the job closed; otherwise a new one
                // is built, and a constructor throw counts as no player.
                val existing = synchronized(job) { if (job.closed) null else job.player as PcmPlayer? }
                val player = existing ?: (try {
                    PcmPlayer(runtime.eventSink(24_000))
                } catch (_: Throwable) {
                    null
                })
                if (player == null) {
                    runtime.finishSession(job, false)
                } else {
                    // A newly created player must be registered on the job before use.
                    val attached = existing != null || runCatching {
                        // Registration fails if the job closed meanwhile, and the new track is
                        // then stopped; any throw here also counts as not attached.
                        player.setCompletionListener(
                            CompletionListener(runtime, job)
                        )
                        val registered = synchronized(job) {
                            if (job.closed) {
                                false
                            } else {
                                job.player = player
                                true
                            }
                        }
                        if (!registered) {
                            runCatching { player.stopTrack() }
                        }
                        registered
                    }.getOrDefault(false)
                    // Not attached, a write returning false or throwing, or attachConnection
                    // refusing each finishes the job with false.
                    if (!attached) {
                        runCatching { player.stopTrack() }
                        runtime.finishSession(job, false)
                    } else if (!runCatching { player.write(frame.audio) }.getOrDefault(false)) {
                        runtime.finishSession(job, false)
                    } else if (!runtime.attachConnection(job)) {
                        runtime.finishSession(job, false)
                    }
                }
            }
        }
        if (frame.event == 152) {
            val empty = "{}".toByteArray()
            // Header, an int 2, a 4-byte length and the two bytes of "{}": 4+4+4+2 = 14 bytes.
            val close = ByteBuffer.allocate(12 + empty.size)
                .order(ByteOrder.BIG_ENDIAN)
                .put(0x11.toByte())
                .put(0x14.toByte())
                .put(0x10.toByte())
                .put(0.toByte())
                .putInt(2)
                .putInt(empty.size)
                .put(empty)
                .array()
            webSocket.send(close.toByteString())
            SpeechSocket.closeSession(session)
        }
    }

    /**
     * After closeSession has run, this cancel returns at once because closed is already set.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        SpeechSocket.cancelSession(session)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        SpeechSocket.cancelSession(session)
    }

    // Header length is given in 4-byte words; type 0xF0 carries an error code,
    // types 0x94 and 0xB4 carry an event, an optional session id and a payload.
    private fun parseFrame(data: ByteArray): ImeInputState? = runCatching {
        // Frames too short for a header plus one int are rejected; runCatching also turns buffer
        // underflow into null.
        if (data.size < 4) return null
        // A first byte of 0x11 has low nibble 1, giving a 4-byte header.
        val headerBytes = (data[0].toInt() and 0x0F) * 4
        if (headerBytes < 4 || data.size < headerBytes + 4) return null
        val messageType = data[1].toInt() and 0xFF
        val buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)
        buffer.position(headerBytes)
        if (messageType == 0xF0) {
            return ImeInputState(event = 0, errorCode = buffer.int)
        }
        if (messageType != 0x94 && messageType != 0xB4) return null
        val event = buffer.int
        // An in-bounds session id is read only to advance the buffer; an out-of-range length
        // leaves the position, so the next int becomes the audio size.
        if (buffer.remaining() >= 4) {
            val sessionBytes = buffer.int
            if (sessionBytes in 0..buffer.remaining()) {
                buffer.get(ByteArray(sessionBytes))
            }
        }
        // A missing or out-of-range audio length yields empty audio instead of rejecting the
        // frame.
        val audio = if (buffer.remaining() < 4) {
            ByteArray(0)
        } else {
            val size = buffer.int
            if (size !in 0..buffer.remaining()) ByteArray(0) else ByteArray(size).also {
                buffer.get(it)
            }
        }
        // Only type 0xB4 keeps its audio; a 0x94 frame reports just its event.
        ImeInputState(event = event, audio = if (messageType == 0xB4) audio else ByteArray(0))
    }.getOrNull()
}
