package speech

/** Whether an engine took a stream or an utterance. */
enum class AcceptResult { ACCEPTED, REJECTED }
