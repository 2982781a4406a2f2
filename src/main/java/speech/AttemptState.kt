package speech

/** AndroidTtsEngine's life cycle: NEW, CREATING, CONFIGURING, then READY or UNAVAILABLE; CLOSED is final. */
internal enum class AttemptState { NEW, CREATING, CONFIGURING, READY, UNAVAILABLE, CLOSED }
