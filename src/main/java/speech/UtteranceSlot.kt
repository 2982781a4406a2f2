package speech

/** The utterance AndroidTtsEngine is speaking; an outcome that arrives before it is active waits here. */
internal class UtteranceSlot(val attemptId: String) {
    var active: Boolean = false
    var outcome: UtteranceStatus? = null
}
