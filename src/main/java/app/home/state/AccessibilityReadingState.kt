package app.home.state

/**
 * State of point reading as the home and settings pages show it. The pages match on ordinals: 1 to 3
 * order the action's label (give consent, open system settings, turn on for the app); 4 to 7 are the
 * states in which the reading service runs (the voice-reading page's status line, its turn-off action).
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
