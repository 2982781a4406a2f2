package app.keyboard.ui

/**
 * Pairs the on/off switch with the key-press animation strength.
 */
data class KeyboardPressAnimationConfig(
    val enabled: Boolean,
    val strength: AnimationStrength
)

/** How far and how springy a pressed key moves: LIGHT is the shallow press, the others the deeper one. */
enum class AnimationStrength { LIGHT, DYNAMIC, BOUNCY }
