/*
 * Counts down once per second in Compose state.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/** 60 秒倒计时，结束后调用回调 */
internal suspend fun countdownTimer(
    autoStart: Boolean,
    secondsLeft: MutableState<Int>,
    onFinish: State<() -> Unit>,
) {
    // The reset runs even without autoStart, so the value shows 60 but never ticks. onFinish is
    // read only when the count reaches zero.
    secondsLeft.value = 60
    if (!autoStart) return
    while (secondsLeft.value > 0) {
        delay(1_000L)
        secondsLeft.value -= 1
    }
    onFinish.value()
}
