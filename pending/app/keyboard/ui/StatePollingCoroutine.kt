/*
 * Repeats a commit while a press is held: if the first state is off it clears the second and
 * returns, otherwise it loops until the second state is cleared elsewhere.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import app.ui2.ButtonEmphasis
import app.ui2.StateInvoker
import kotlinx.coroutines.delay

suspend fun ListStateHolder.pollStatePeriodically(first: State<Boolean>, second: MutableState<Boolean>, third: State<ButtonEmphasis>, fourth: State<*>) {
    if (!first.value) {
        second.value = false
        return
    }
    // Repeats the action every 80 ms while the state stays set.
    while (true) {
        val pressLocal: ProvidableCompositionLocal<*> = LocalPressRepeat
        // Checked before each commit, so clearing the flag stops the loop within one delay.
        if (!second.value) {
            break
        }
        // Emphasis is read again on each pass, so changes take effect on the next repeat.
        val emphasis = third.value
        val invoker: () -> Unit = StateInvoker(fourth, 4)
        ListStateHolder.commitAction(this, emphasis, invoker, 1)
        delay(80L)
    }
}
