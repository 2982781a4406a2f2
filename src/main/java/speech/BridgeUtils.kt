package speech

/** How a waited-for task ended. */
enum class BridgeUtils { COMPLETED, FAILED, TIMED_OUT }
