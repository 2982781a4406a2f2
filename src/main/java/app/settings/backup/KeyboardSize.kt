package app.settings.backup

/** Symbol panel slide-up speed. */
enum class KeyboardSize { FAST, MEDIUM, SLOW }
