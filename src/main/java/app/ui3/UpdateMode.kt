package app.ui3

/** Who asked for an update check: the app on its own, or the user from the menu. */
enum class UpdateMode {
    AUTOMATIC,
    MANUAL,
}
