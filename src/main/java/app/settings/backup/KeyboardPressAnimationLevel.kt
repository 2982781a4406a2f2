package app.settings.backup

/** How strongly a pressed key animates. */
enum class KeyboardPressAnimationLevel { LIGHT, MEDIUM, STRONG }
