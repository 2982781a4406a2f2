package speech

/** A request as the session manager queues it: the text with its sinks, rate and voice. */
class SpeechRequest(
    @JvmField val source: FeedbackType,
    @JvmField val text: String,
    @JvmField val urgency: Int,
    @JvmField val preferredSink: ManagerId,
    @JvmField val fallbackSink: ManagerId?,
    @JvmField val rate: Float,
    @JvmField val voiceId: String,
    @JvmField val dedupeKey: String?,
    @JvmField val cancellationToken: Long?,
    @JvmField val onResult: ((Boolean) -> Unit)?,
)
