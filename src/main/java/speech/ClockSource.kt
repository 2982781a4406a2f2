package speech

/** CloudTtsEngine's life: NEW until createStream, then READY or UNAVAILABLE; CLOSED is final. */
internal enum class ClockSource { NEW, READY, UNAVAILABLE, CLOSED }
