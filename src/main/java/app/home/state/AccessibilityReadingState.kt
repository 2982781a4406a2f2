package app.home.state

/**
 * State of point reading as the home and settings pages show it. The pages key on the order: 1 to 3
 * are the steps (give consent, open system settings, turn on for the app); from 4 on the service
 * runs (ready, paused by a screen reader, speech starting, speech unavailable).
 */
enum class AccessibilityReadingState {
    UNSUPPORTED,
    CONSENT_REQUIRED,
    SERVICE_DISABLED,
    APP_DISABLED,
    READY,
    PAUSED_BY_SCREEN_READER,
    SPEECH_INITIALIZING,
    SPEECH_UNAVAILABLE,
}
