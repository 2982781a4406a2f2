package app.voice

import android.util.Log
import app.speech.FailedResult

/** Kind 26: runs a voice session's start on the [runner]'s thread and hands its outcome to [onFinished]. */
class CommandAction(val kind: Int, val command: () -> Any?, val runner: Any, val onFinished: (Any?) -> Unit) : Runnable {
    override fun run() {
        val outcome = runCatching { command() }.getOrElse {
            Log.w("VoiceInput", "voice session failed to start", it)
            FailedResult("语音识别暂时无法启动，请稍后重新按住说话。")
        }
        onFinished(outcome)
    }
}
