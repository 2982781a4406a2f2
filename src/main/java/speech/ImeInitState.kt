package speech

/** An engine's availability as reported through AvailabilityChanged. */
enum class ImeInitState { INITIALIZING, READY, UNAVAILABLE, CLOSED }
