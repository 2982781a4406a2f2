package app.home.state

/**
 * State of point reading as the home and settings pages show it. The first four order the
 * action button's label: turn off, give consent, open system settings, turn on for the app.
 */
enum class AccessibilityReadingState {
    READY,
    CONSENT_REQUIRED,
    SERVICE_DISABLED,
    APP_DISABLED,
    UNSUPPORTED,
    SPEECH_INITIALIZING,
    SPEECH_UNAVAILABLE,
    PAUSED_BY_SCREEN_READER,
}
