/*
 * Runs keyboard feedback, and an emphasis haptic when one is given, before running a commit
 * callback.
 */
package app.keyboard.ui

import app.ui2.ButtonEmphasis

public class KeyboardFeedbackHelper(private val performKeyboardFeedback: (Boolean, Boolean) -> Unit,
                                    private val performInteractionHaptic: (ButtonEmphasis) -> Unit) {
    /**
     * The single-callback form forwards only the second flag and turns the interaction haptic into
     * a no-op.
     */
    public constructor(performFeedback: (Boolean) -> Unit) :
        this({ _, isPlain -> performFeedback(isPlain) }, { })

    public fun commitWithFeedback(emphasis: ButtonEmphasis? = null,
                                  onCommit: () -> Unit) {
        // The first flag is always true, and the second is true only without emphasis. When
        // emphasis is given, the haptic runs in addition to the keyboard feedback.
        performKeyboardFeedback(true, emphasis == null)
        if (emphasis != null) {
            performInteractionHaptic(emphasis)
        }
        onCommit()
    }
}
