package app.config2

/**
 * Kind of a home page tab; the server names them "skin", "voice_reading" and "common_phrase".
 */
enum class HomeTab2 {
    Theme,
    VoiceReading,
    Phrases,
}
