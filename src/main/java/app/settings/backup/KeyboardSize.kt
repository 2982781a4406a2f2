package app.settings.backup

/** A size step (the symbol slide-up mode uses it). */
enum class KeyboardSize { SMALL, MEDIUM, LARGE }
