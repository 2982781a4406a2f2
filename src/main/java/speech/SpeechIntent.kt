package speech

/** A caller's wish to hear [text]; the controller turns it into a SpeechRequest with the current profile. */
data class SpeechIntent(
    val source: FeedbackType,
    val text: String,
    val dedupeKey: String? = null,
    val cancellationToken: Long? = null,
)
