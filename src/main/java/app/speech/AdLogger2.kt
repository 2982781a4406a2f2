package app.speech

import android.os.Handler
import android.os.Looper

/**
 * The engine of the Alibaba lanes. The NUI lane (kind 1) recognises each request with a
 * [SpeechSession]; the AOQ lane's recognizer (AoqRecognizerEngine) is not in the build, so it
 * refuses to start.
 */
internal class AdLogger2(val holder: ContextHolder) : RecognizerControl {
    constructor(holder: ContextHolder, @Suppress("UNUSED_PARAMETER") marker: Byte) : this(holder)

    @Volatile private var session: SpeechSession? = null

    override fun process(data: RecognitionRequest, listener: FeedbackMode): Any {
        check(holder.kind == 1) { "Aliyun AOQ recognizer is unavailable" }
        val speech = holder.buildDeviceInfo(data)
        session = speech
        val main = Handler(Looper.getMainLooper())
        speech.start(RecognitionListener(ListenerDispatcher({ main.post(it) }, listener)))
        return Unit
    }

    /** Ends the recording: the engine then settles the last sentence and ends the session. */
    override fun stop() {
        val input = session?.audioInput ?: return
        synchronized(input.lock) {
            if (input.recording && !input.closed) {
                input.recording = false
                runCatching { input.recorder.stop() }
            }
        }
    }

    override fun cancel() = close()

    override fun close() {
        session?.close()
        session = null
    }
}
