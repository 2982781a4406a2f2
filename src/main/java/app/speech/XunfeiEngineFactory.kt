package app.speech

import com.iflytek.sparkchain.core.asr.ASR

/**
 * The Xunfei lanes' engine factory (kind 0 ASR, 1 RTASR): kind 0 builds the dictation engine (the IAT web-socket
 * client while the server's IAT authorization is valid, else the SparkChain engine), the microphone and the
 * recognizer over them, with its own engine gate. The RTASR recognizer (XunfeiRtasrRecognizer) is not in the build,
 * so building kind 1 fails.
 */
internal class XunfeiEngineFactory(val executor: MainThreadExecutor, val kind: Int) : () -> Any {
    override fun invoke(): Any {
        check(kind == 0) { "Xunfei RTASR recognizer is unavailable" }
        val authorization = VoiceSessionManager.authorization
        val engine = if (authorization.isValidAt(System.currentTimeMillis())) AliyunWebSocketClient(authorization)
            else SparkAsrEngine().also { it.asr = ASR() }
        return XunfeiAsrEngine(engine, AudioCapture(), executor, SingleThreadRunner())
    }
}
