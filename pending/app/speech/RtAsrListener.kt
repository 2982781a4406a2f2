/*
 * Turns real-time recognition callbacks into recognizer events for the owner reached through
 * holder.loader, its session and that session's listener. Both callbacks return quietly when the
 * loader or listener is missing. Errors go first to recordErrorIfActive and reach reportError only
 * when that returns false. Results are mapped by status into partial, stable or final events.
 * Terminal results stop the recorder on a daemon thread and send the transcript to the reducer,
 * while other results are dispatched directly.
 */
package app.speech

import com.iflytek.sparkchain.core.rtasr.RTASR
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

internal class RtAsrListener(
    val holder: ListStateHolder,
) : RTASRCallbacks {
    override fun onError(error: RTASR.RtAsrError, context: Any?) {
        val loader = holder.loader ?: return
        val code = error.code
        val sid = error.sid
        val listener = (loader.session as XunfeiRtAsrSession).listener ?: return
        (listener.owner as AppUserInfoHeaderUpdate).apply {
            if (!recordErrorIfActive(RecognizerFailure(code, sid))) reportError(code, sid, false)
        }
    }

    override fun onResult(result: RTASR.RtAsrResult, context: Any?) {
        val loader = holder.loader ?: return
        val status = result.status
        val text = result.data ?: ""
        val raw = result.rawResult.orEmpty()
        val session = loader.session as XunfeiRtAsrSession
        val listener = session.listener ?: return
        // Final segments are keyed by a SHA-256 of the raw payload, or by a local counter when there is none.
        val stableId = if (status == 2 && text.isNotBlank()) {
            // Local ids draw on the session's shared sequence, so each one gets a fresh suffix
            // within that session.
            if (raw.isEmpty()) {
                "rtasr-local-" + session.resultIds.sequence.incrementAndGet()
            } else {
                // Identical raw payloads hash to the same id, so a repeated final segment keeps
                // its id.
                val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(StandardCharsets.UTF_8))
                val hex = StringBuilder(digest.size * 2)
                for (byte in digest) {
                    // Each byte becomes two lowercase hex digits, high nibble first, and the 0xff
                    // mask drops sign extension, so byte -1 gives "ff" and the whole id is 64
                    // characters.
                    hex.append("0123456789abcdef"[(byte.toInt() and 0xff) ushr 4])
                    hex.append("0123456789abcdef"[byte.toInt() and 0xf])
                }
                hex.toString()
            }
        } else null
        // Blank status-2 text yields no event and no id, while status 3 always yields exactly one
        // event, carrying null when the text is blank.
        val events: List<RecognizerEvent> = when (status) {
            1 -> listOf(PartialResult(text))
            2 -> if (text.isBlank()) emptyList() else listOf(StableSegment(text, stableId))
            3 -> listOf(StableSegmentOrNull(text.ifBlank { null }))
            else -> emptyList()
        }
        // Only status 3 counts as terminal, so only it takes the stopping path below.
        val mapped = MappedResult(events, status == 3)
        (listener.owner as AppUserInfoHeaderUpdate).apply {
            if (mapped.terminal) {
                // A null from deliver skips both stopping and success; otherwise the recorder is
                // stopped off the callback thread before the transcript is sent.
                if (!recordErrorIfActive(StopRecording(mapped.events))) deliver(mapped.events, false)?.let { transcript ->
                    runOnDaemonThread(this::stopRecorder)
                    reducerActor.send(Success(transcript))
                }
            } else if (mapped.events.isNotEmpty()) {
                // Non-terminal results with no events, such as blank status-2 text or an unknown
                // status, are dropped.
                dispatchEvents(mapped.events, false)
            }
        }
    }
}
