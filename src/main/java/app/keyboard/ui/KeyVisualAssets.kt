package app.keyboard.ui

/*
 * The kinds of skin images that KeyVisuals holds (navigation and candidate-bar icons, keyboard chrome,
 * key backgrounds and foregrounds). Nothing in the build names one of them yet, so they hold no entries.
 */

enum class NavigationIcon

enum class CandidateControlIcon

enum class KeyboardUiAsset

enum class KeyVisualRole

object KeyForegroundAssets {
    enum class ForegroundRole
}

/** The older skin style a skin without a document falls back to. */
class KeyboardStyle
