package app.ui3

/** How the update dialog shows download progress. */
enum class ProgressMode {
    HIDDEN,
    INDETERMINATE,
    DETERMINATE,
}
