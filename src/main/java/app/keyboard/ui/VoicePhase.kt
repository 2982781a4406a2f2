package app.keyboard.ui

/** Where voice input stands: idle, starting the recognizer, listening, stopping, or failed. */
enum class VoicePhase { IDLE, STARTING, LISTENING, STOPPING, ERROR }
