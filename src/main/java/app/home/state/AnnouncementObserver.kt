package app.home.state

/** Which of its states the phrase tab shows: loading, error, empty or the groups. */
internal enum class AnnouncementObserver {
    Loading,
    Error,
    Empty,
    Content,
}
