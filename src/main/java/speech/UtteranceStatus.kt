package speech

/** How a platform utterance ended. */
internal enum class UtteranceStatus { COMPLETED, ERROR, STOPPED }
