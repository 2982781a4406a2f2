package app.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.misc.rememberInteractionHapticFeedback

/** A light tap, felt as a slider crosses a step. */
@Composable
fun rememberSliderHapticFeedback(): () -> Unit {
    val feedback = rememberInteractionHapticFeedback()
    return remember(feedback) { { feedback(ButtonEmphasis.LIGHT) } }
}

/** Remembers the slider's step and fires [onStep] when a drag moves it to another one. */
class StepHapticTracker(private var index: Int, private val onStep: () -> Unit) {
    fun reset(current: Int) {
        index = current
    }

    fun update(current: Int) {
        if (current != index) {
            index = current
            onStep()
        }
    }
}
