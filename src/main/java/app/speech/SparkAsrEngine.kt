package app.speech

import com.iflytek.sparkchain.core.asr.ASR

internal class SparkAsrEngine : RecognitionSession {
    /**
     * asr must be set before any other call; otherwise requireNotNull throws
     * IllegalArgumentException.
     */
    var asr: ASR? = null

    /**
     * Volatile so writes from registerListener and close are seen by callback threads.
     */
    @Volatile
    var listener: AsrSession? = null

    /** Registers the engine callbacks used for results and failures. */
    override fun registerListener(listener: AsrSession) {
        this.listener = listener
        requireNotNull(asr).registerCallbacks(AsrEngineCallbacks(this))
    }

    /** Starts the engine; the first preference uses the Mandarin accent, the others the multi-accent model. */
    override fun startRecognition(preference: ComposableLabel, tag: String): Int {
        // Ordinal 0 selects mandarin and 1 through 6 mulacc; any later constant throws.
        val request = when (preference.ordinal) {
            0 -> SparkAsrParameters("mandarin")
            in 1..6 -> SparkAsrParameters("mulacc")
            else -> throw NoWhenBranchMatchedException()
        }
        val engine = requireNotNull(asr)
        // All parameters are set before start so they apply to this session.
        engine.language("zh_cn")
        engine.domain("slm")
        engine.accent(request.accent)
        engine.dwa("wpgs")
        return engine.start(tag)
    }

    /** Writes one audio frame to the engine. */
    override fun write(frame: ByteArray): Int =
        requireNotNull(asr).write(frame)

    /** Stops or aborts the current engine session. */
    override fun finish(immediate: Boolean): Int =
        requireNotNull(asr).stop(immediate)

    /** Drops the engine and listener references. */
    override fun close() {
        // Only drops references; it does not stop the engine, so call stop first.
        asr = null
        listener = null
    }
}
