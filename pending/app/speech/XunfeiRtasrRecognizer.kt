/*
 * Implements RecognizerControl by forwarding every call to a XunfeiRecognizer configured for
 * XUNFEI_RTASR over an RtasrEngineAdapter.
 */
package app.speech

import app.ui2.DispatchingFunction2

internal class XunfeiRtasrRecognizer(
    initialEngine: RtasrHolder,
    recorder: Recorder,
    mainThread: MainThreadExecutor,
    engineGate: AsrEngine,
) : RecognizerControl {
    /**
     * A null timeoutMs means startAudio schedules no automatic stop, so a session runs until stop,
     * cancel, close or an error.
     */
    private val recognizer = XunfeiRecognizer(
        vendor = InputMode2.XUNFEI_RTASR,
        engine = RtasrEngineAdapter(initialEngine),
        recorder = recorder,
        session = mainThread,
        tag = "xunfei-rtasr",
        timeoutMs = null,
        engineGate = engineGate,
        onEvent = DispatchingFunction2(8),
    )

    override fun process(request: RecognitionRequest, listener: CallbackAdapter): Result<Unit> = recognizer.process(request, listener)

    override fun stop() = recognizer.stop()

    override fun cancel() = recognizer.cancel()

    override fun close() = recognizer.close()
}
