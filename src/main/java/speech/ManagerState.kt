package speech

/** SpeechManager's life: NEW, INITIALIZING, then READY or UNAVAILABLE; CLOSED is final. */
internal enum class ManagerState { NEW, INITIALIZING, READY, UNAVAILABLE, CLOSED }
