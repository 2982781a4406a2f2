package app.update

/**
 * Stage of an update action, reported through UpdateActionEvent.
 */
enum class UpdateStatus {
    STARTED,
    DOWNLOADING,
    DOWNLOADED,
    PERMISSION_REQUIRED,
    INSTALLING,
    FAILED,
}
