package image.cache

/** Why something is loaded: ahead of time, for a page now visible, or for the keyboard. */
enum class PreloadPhase {
    Preload,
    Visible,
    ImePreload,
}
