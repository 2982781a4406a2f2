package app.home.state

/** Load status of the home page's phrase groups: loading, loaded, or failed. */
enum class FidelitySwitchUpdater {
    Loading,
    Data,
    Error,
}
