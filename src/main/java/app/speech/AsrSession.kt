/*
 * Adapts the Engine calls to a RecognitionSession assigned through engine; assign it before
 * attach, startEngine, write or stopEngine, because requireNotNull throws IllegalArgumentException
 * while it is null.
 */
package app.speech

/** Holds the recognition engine of one session and forwards calls to it. */
internal class AsrSession : Engine {
    var engine: RecognitionSession? = null

    @Volatile
    var listener: XunfeiEngineListener? = null

    /** Registers the active recognition callback. */
    override fun attach(listener: XunfeiEngineListener) {
        this.listener = listener
        requireNotNull(engine).registerListener(this)
    }

    override fun startEngine(
        request: RecognitionRequest,
        tag: String,
    ): Int =
        requireNotNull(engine).startRecognition(request.language, tag)

    override fun write(frame: ByteArray): Int =
        requireNotNull(engine).write(frame)

    /**
     * Passes true to finish only for StopReason.LOCAL_ABORT and false for every other reason.
     */
    override fun stopEngine(reason: StopReason): Int =
        requireNotNull(engine).finish(reason == StopReason.LOCAL_ABORT)

    override fun close() {
        listener = null
        if (engine is AutoCloseable) {
            (engine as AutoCloseable).close()
        }
        // Until another engine is assigned, later calls throw.
        engine = null
    }
}
