package app.speech

import asr.NuiClient
import speech.SerialExecutor

/**
 * 语音会话内部结构，持有单次识别的完整生命周期资源。
 */
internal class SpeechSession(
    val credentials: AliyunNuiCredentials,
    val label: String,
    val mode: ComposableLabel
) : AsrResource {
    @Volatile var callback: RecognitionListener? = null
    @Volatile var recognizer: NuiClient? = null
    @Volatile var audioInput: AudioCapture? = null
    /**
     * started and closed are not volatile and are only safe to touch while holding lock.
     */
    var started = false
    var closed = false
    val taskQueue = SerialExecutor(2)
    val resultQueue = SerialExecutor(3)
    val resources = SingleThreadRunner()
    val lock = Any()
    val nuiCallback = AliyunNuiCallback(this)

    override fun close() {
        // closed flips only once under the lock, so only the first close call tears anything down.
        val close = synchronized(lock) {
            if (closed) return@synchronized false
            closed = true
            true
        }
        if (!close) return
        try {
            runCatching { resources.runOnExecutor {
                // A throwing recognizer close is swallowed so that the audio input is still closed
                // and both references cleared.
                runCatching {
                    recognizer?.close()
                }
                recognizer = null
                audioInput?.close()
                audioInput = null
            } }.getOrNull()
        } finally {
            // The runner is closed even if the teardown task throws.
            resources.close()
        }
    }
}
