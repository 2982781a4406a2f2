package speech

/** Whether the session manager is speaking: IDLE, SPEAKING, or UNAVAILABLE when no engine can speak. */
enum class SpeechState { IDLE, SPEAKING, UNAVAILABLE }
