package speech

/** The speech sinks a request can go to: the platform engine or the cloud one. */
enum class ManagerId { SYSTEM, CLOUD }
