package app.ui3

/** The page the photo-reading screen shows: the picture before recognition, or the recognised lines. */
enum class PhotoReadPage { Preview, Result }
