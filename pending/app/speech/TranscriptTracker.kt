/*
 * Turns growing transcript snapshots into only their new text and sends marker chunks to a target.
 * The delta role keeps the text seen so far in a StringBuilder. The chunk role pairs a
 * ChunkTargetFactory with ChunkWriter. Each method casts the role-specific fields, so each method
 * works only on an instance built with the matching constructor.
 */
package app.speech

import android.util.Log
import app.ui3.ArgumentParsers
import app.ui3.ChunkTargetFactory
import app.ui3.ChunkWriter
import app.ui3.SenderCallback
import speech.DiagnosticSink

// Serves two roles: transcript delta tracking and chunk sending; each constructor fills the fields for one role.
internal class TranscriptTracker {
    /**
     * In the delta role, this makes the conflict warning log at most once; sendChunk sets it for
     * the duration of a send.
     */
    private var latched = false
    private val source: Any
    private val state: Any
    private val sink: Any

    constructor(reportFailure: DiagnosticSink) {
        source = reportFailure
        state = StringBuilder()
        sink = LinkedHashSet<Any?>()
    }

    constructor(targetFactory: ChunkTargetFactory) {
        source = targetFactory
        state = SenderCallback(9)
        sink = ChunkWriter
    }

    /**
     * Returns only the text added since the last snapshot. For example, with "hel" accumulated,
     * "hello" returns "lo" and the buffer becomes "hello". The same text again returns null.
     * "help" is not an extension, so it returns null and the buffer stays unchanged.
     */
    fun extractDelta(snapshot: String?): String? {
        if (snapshot.isNullOrBlank()) return null
        val buffer = state as StringBuilder
        if (buffer.isEmpty()) return snapshot.also { buffer.append(it) }
        val accumulated = buffer.toString()
        if (snapshot == accumulated) return null
        if (snapshot.startsWith(accumulated)) {
            return snapshot.substring(accumulated.length).also { buffer.append(it) }
        }
        // The buffer is never rewritten, so every later snapshot that diverges returns null; only
        // the first one is logged.
        if (!latched) {
            latched = true
            runCatching {
                Log.w("VoiceRecognitionManager", "Voice diagnostic code=VOICE_FINAL_CONFLICT count=1")
            }
        }
        return null
    }

    /**
     * Creates a new target entity on each call and writes the pending marker when closing,
     * otherwise the clean marker.
     */
    fun sendChunk(closing: Boolean) {
        latched = true
        val entity = (source as ChunkTargetFactory).invoke()
        val bytes = if (closing) ArgumentParsers.pendingMarker else ArgumentParsers.cleanMarker
        @Suppress("UNCHECKED_CAST")
        (sink as (Any?, ByteArray) -> Any?).invoke(entity, bytes)
        latched = false
    }
}
