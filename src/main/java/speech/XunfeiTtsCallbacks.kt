package speech

/**
 * What the Xunfei engine's sessions report to [owner], posted to its executor: audio chunks, a
 * rejected authorization (the manager becomes unavailable) and other failures.
 */
internal class XunfeiTtsCallbacks(private val owner: SpeechManager) {
    fun onTtsAudio(attemptId: String, data: ByteArray, terminal: Boolean) {
        owner.post(DeferredSpeechAction(owner, attemptId, data, terminal))
    }

    fun onTtsRetry(attemptId: String) {
        owner.post(SessionTeardownAction(owner, this, attemptId))
    }

    fun onTtsError(attemptId: String) {
        owner.post(SessionTeardownAction(owner, attemptId))
    }
}
