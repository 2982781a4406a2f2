package speech

/** What became of a speech request when it was handed in. */
enum class BridgeMessage { ACCEPTED, QUEUED, REJECTED_SUSPENDED, REJECTED_INVALID }
