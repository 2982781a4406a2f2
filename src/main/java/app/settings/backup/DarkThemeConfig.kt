package app.settings.backup

/** Whether the app follows the system's dark mode or forces one. */
enum class DarkThemeConfig { FOLLOW_SYSTEM, LIGHT, DARK }
