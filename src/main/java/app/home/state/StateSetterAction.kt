/*
 * Writes a fixed value into one MutableState, or reads it, depending on kind.
 */
package app.home.state

import androidx.compose.runtime.MutableState
import app.keyboard.ui.ShiftState
import app.settings.backup.Gender

/**
 * 写回或读取单个 Compose State 的零参数回调。
 */
class StateSetterAction(
    val state: MutableState<Any?>,
    val kind: Int,
) : () -> Any? {

    /**
     * Every kind not listed, such as 1 or 19, clears the state to null.
     */
    override fun invoke(): Any? = when (kind) {
        0, 4, 8, 10, 11, 16, 17, 18, 22, 23, 24 -> { state.value = false; Unit }
        2 -> { state.value = ShiftState.CapsLock; Unit }
        // Flips a Boolean state; a non-Boolean value throws ClassCastException.
        3 -> { state.value = !(state.value as Boolean); Unit }
        5, 7, 12, 15, 21 -> { state.value = true; Unit }
        13 -> { state.value = Gender.MALE; Unit }
        14 -> { state.value = Gender.FEMALE; Unit }
        // Kinds 6 and 9 only read, truncating the Number to Int, so 3.7 gives 3.
        6, 9 -> (state.value as Number).toInt()
        else -> { state.value = null; Unit }
    }
}
