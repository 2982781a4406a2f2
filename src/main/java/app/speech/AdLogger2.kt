package app.speech

import android.os.Handler
import android.os.Looper

/**
 * The engine of the Alibaba lanes: the NUI lane (kind 1) recognises each request with a
 * [SpeechSession], the AOQ lane (kind 0) with an [AoqRecognizerEngine].
 */
internal class AdLogger2(val holder: ContextHolder) : RecognizerControl {
    constructor(holder: ContextHolder, @Suppress("UNUSED_PARAMETER") marker: Byte) : this(holder)

    @Volatile private var session: AsrResource? = null
    @Volatile private var listener: RecognitionListener? = null

    override fun process(data: RecognitionRequest, listener: FeedbackMode): Any {
        val main = Handler(Looper.getMainLooper())
        val recognition = RecognitionListener(ListenerDispatcher({ main.post(it) }, listener))
        this.listener = recognition
        if (holder.kind != 1) {
            val aoq = AoqRecognizerEngine(holder.context, holder.credentials as AoqCredentials)
            session = aoq
            return aoq.start(recognition)
        }
        val speech = holder.buildDeviceInfo(data)
        session = speech
        speech.start(recognition)
        return Unit
    }

    /**
     * Ends the recording: the NUI engine then settles the last sentence and ends the session; the
     * AOQ engine is closed and the session ended.
     */
    override fun stop() {
        val speech = session as? SpeechSession
        if (speech == null) {
            close()
            val dispatcher = listener?.owner as? ListenerDispatcher ?: return
            runCatching { dispatcher.executor.execute(TerminalNotifier(dispatcher, SessionEndEvent(null), 1)) }
            return
        }
        val input = speech.audioInput ?: return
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
