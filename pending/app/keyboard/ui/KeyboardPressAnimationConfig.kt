package app.keyboard.ui

/**
 * Pairs the on/off switch with the key-press animation strength.
 */
data class KeyboardPressAnimationConfig(
    val enabled: Boolean,
    val strength: AnimationStrength
)
