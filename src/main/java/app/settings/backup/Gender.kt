package app.settings.backup

/** The gender the user picked at setup, UNKNOWN until then. */
enum class Gender { UNKNOWN, MALE, FEMALE }
