package app.speech

/**
 * Writes the recorder's 16 kHz PCM into a running engine in 40 ms frames, on its own daemon thread, until
 * it is closed. The end of the audio stops the session; an engine that refuses a frame fails it.
 */
internal class AudioPump(
    private val recorder: AudioCapture,
    private val engine: Engine,
    private val recognizer: XunfeiRecognizer,
) : Thread("XunfeiAudio"), AutoCloseable {
    @Volatile private var closed = false

    init {
        isDaemon = true
    }

    override fun run() {
        val buffer = ByteArray(1280)
        while (!closed) {
            val count = recorder.recorder.read(buffer, 0, buffer.size)
            if (closed) return
            if (count < 0) return recognizer.stop()
            // A session ended meanwhile has closed its engine: what it refuses then is not an error.
            val code = if (count > 0) runCatching { engine.write(buffer.copyOf(count)) }.getOrDefault(-1) else 0
            if (closed) return
            if (code != 0) return recognizer.fail(code, "", false)
        }
    }

    override fun close() {
        closed = true
    }
}
