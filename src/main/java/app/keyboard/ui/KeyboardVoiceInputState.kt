/*
 * Immutable voice input snapshot, defaulting to an idle phase with zero volume.
 */
package app.keyboard.ui

data class KeyboardVoiceInputState(
    val phase: VoicePhase = VoicePhase.IDLE,
    val partialText: String = "",
    val message: String = "按住说话",
    val volume: Float = 0f,
)
