package app.keyboard.ui

import app.ui2.ButtonEmphasis

/**
 * Runs a key press's feedback: the keyboard's sound and vibration always, plus the interaction
 * haptic when the key has an emphasis.
 */
class KeyPressFeedbackController(
    private val performKeyboardFeedback: (ButtonEmphasis?, Boolean) -> Unit,
    private val performInteractionHaptic: (ButtonEmphasis) -> Unit,
) {
    fun perform(emphasis: ButtonEmphasis?) {
        performKeyboardFeedback(emphasis, emphasis == null)
        if (emphasis != null) performInteractionHaptic(emphasis)
    }
}
