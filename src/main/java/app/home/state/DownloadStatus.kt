package app.home.state

/** Stage of a skin delivery shown on its card. */
enum class DownloadStatus {
    DOWNLOADING,
    INSTALLING,
    FAILED,
}
