package speech

// ── Audio chunk (internal) ────────────────────────────────────────────────────

/**
 * A chunk of audio from the TTS stream. [finished] is `true` for the terminal
 * chunk.
 */
internal data class AudioChunk(val bytes: ByteArray, val finished: Boolean) {
    /**
     * The generated equals compares the array by identity. This toString lists every byte.
     */
    override fun toString(): String =
        "Audio(bytes=${bytes.contentToString()}, finished=$finished)"
}
