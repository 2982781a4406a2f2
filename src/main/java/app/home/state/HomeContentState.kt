package app.home.state

/** Which of its states the home page shows: loading, error, empty or the tabs. */
internal enum class HomeContentState {
    Loading,
    Error,
    Empty,
    Content,
}
