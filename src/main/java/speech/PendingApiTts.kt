package speech

/** One speak call of [engine]: the utterance [text] (its attempt id) and the call's [task], which the session's frames are checked against. */
internal class PendingApiTts(
    val engine: XunfeiTtsEngine,
    val text: String,
    val task: SpeechTask<XunfeiTtsSession>,
)
