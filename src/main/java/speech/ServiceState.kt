package speech

/** CloudSpeechService's life: NEW until createStream, INITIALIZING while its engines start, then ACTIVE; CLOSED is final. */
internal enum class ServiceState { NEW, INITIALIZING, ACTIVE, CLOSED }
