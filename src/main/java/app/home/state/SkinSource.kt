package app.home.state

/** What a tap on a skin card does: use a built-in, use the installed copy, download, or nothing. */
enum class SkinSource {
    BUILT_IN,
    USE_INSTALLED,
    DOWNLOAD,
    UNAVAILABLE,
}
