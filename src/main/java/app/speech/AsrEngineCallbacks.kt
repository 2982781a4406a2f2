package app.speech

import com.iflytek.sparkchain.core.asr.ASR
import com.iflytek.sparkchain.core.asr.AsrCallbacks

internal class AsrEngineCallbacks(
    val owner: SparkAsrEngine,
) : AsrCallbacks {
    /** Forwards the result status and best-match text to the registered listener. */
    override fun onResult(result: ASR.ASRResult, userContext: Any?) {
        // A null bestMatchText is passed as ""; with no listener, the result is dropped.
        owner.listener?.listener?.handleResult(result.status, result.bestMatchText ?: "")
    }

    /** Reports an engine error; the recognizer fails the session unless it handles the error itself. */
    override fun onError(error: ASR.ASRError, userContext: Any?) {
        // Errors arriving after close, or without a bridge listener, are dropped.
        val listener = owner.listener ?: return
        val code = error.code
        val sid = error.sid
        val bridge = listener.listener ?: return
        val runtimeError = Error(code, sid)
        val recognizer = bridge.owner
        // fail runs only when recordErrorIfActive returns false (the error did not fail a start under way).
        if (!recognizer.recordErrorIfActive(runtimeError)) {
            recognizer.fail(code, sid ?: "", false)
        }
    }
}
