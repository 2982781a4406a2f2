package app.speech

import android.content.Context

/**
 * The Tencent lane's engine over its [client]. The Tencent AAI recognizer (TencentAsrSession) is not
 * in the build, so it refuses to start.
 */
internal class SpeechModeButton(val client: FeedbackTimer) : RecognizerControl {
    override fun process(data: RecognitionRequest, listener: FeedbackMode): Any =
        throw IllegalStateException("Tencent ASR recognizer is unavailable")

    override fun stop() = Unit

    override fun cancel() = Unit

    override fun close() = Unit
}

/** What the Tencent lane's client is built from. */
internal class FeedbackTimer(val context: Context, val credentials: TencentCredentials, val support: TencentClientSupport)

internal class TencentClientSupport
