package app.keyboard.ui

/** Where a skin's image load stands: still loading, done, or failed (a missing image or a decode error). */
enum class LoadState { Loading, Ready, Failed }
