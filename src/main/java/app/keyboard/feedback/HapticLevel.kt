package app.keyboard.feedback

/** How strongly a key press vibrates. */
enum class HapticLevel { LIGHT }
