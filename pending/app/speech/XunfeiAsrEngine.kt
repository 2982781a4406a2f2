package app.speech

/**
 * All lifecycle calls go to the single recognizer built at construction.
 */
internal class XunfeiAsrEngine(
    initialEngine: FatalErrorCodes,
    recorder: Recorder,
    placement: Placement?,
    engineGate: EngineGate,
) : ComposableLabel {
    /**
     * The engine is set on the session first, because AsrSession.attach requires a non-null
     * engine.
     */
    val engine: XunfeiRecognizer =
        XunfeiRecognizer(
            InputMode.XUNFEI_ASR,
            AsrSession().also { handle ->
                handle.engine = initialEngine
            },
            recorder,
            placement,
            "xunfei-asr",
            58_000L,
            engineGate,
            { request -> SparkAsrParameters(languagePreference = request.languagePreference) },
        )

    /** Delegates processing to the recognizer. */
    override fun process(request: RowListOps, callback: CallbackAdapter): Any? =
        engine.process(request, callback)

    /** Cancels the recognizer. */
    override fun cancel() =
        engine.cancel()

    /** Stops the recognizer. */
    override fun stop() =
        engine.stop()

    /** Closes the recognizer. */
    override fun close() =
        engine.close()
}
