package app.config2

/**
 * The home page's tabs.
 */
enum class HomeTab2 {
    Theme,
    VoiceReading,
    Phrases,
}
