/*
 * Wraps initialEngine in a new AsrSession and passes it, with the recorder, executor and
 * engineGate, to one XunfeiRecognizer; process, cancel and stop all delegate to that recognizer.
 */
package app.speech

internal class XunfeiAsrEngine(
    initialEngine: RecognitionSession,
    recorder: AudioCapture,
    placement: MainThreadExecutor,
    private val engineGate: AsrEngine,
) : RecognizerControl {
    /**
     * The last argument maps a request to SparkAsrParameters: language ordinal 0 gives mandarin
     * and any other ordinal gives mulacc, so ordinal 3 gives mulacc.
     */
    val engine: XunfeiRecognizer =
        XunfeiRecognizer(
            InputMode2.XUNFEI_ASR,
            AsrSession().also { handle ->
                handle.engine = initialEngine
            },
            recorder,
            placement,
            "xunfei-asr",
            58_000L,
            engineGate,
            { request: RecognitionRequest -> SparkAsrParameters(if (request.language.ordinal == 0) "mandarin" else "mulacc") },
        )

    /** Delegates processing to the recognizer. */
    override fun process(request: RecognitionRequest, callback: FeedbackMode): Any? =
        engine.process(request, callback)

    /** Cancels the recognizer. */
    override fun cancel() =
        engine.cancel()

    /** Stops the recognizer. */
    override fun stop() =
        engine.stop()

    /** Closes the recognizer, then its engine gate. */
    override fun close() {
        // The recognizer closes before the gate it was given is shut down.
        engine.close()
        engineGate.shutdown()
    }
}
