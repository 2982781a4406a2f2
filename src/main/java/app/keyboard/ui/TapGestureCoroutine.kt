package app.keyboard.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import app.ui2.ButtonEmphasis

suspend fun AwaitPointerEventScope.handleTapGesture(
    pointerEvent: State<(Boolean) -> Unit>,
    fourth: State<(ButtonEmphasis) -> Unit>,
    onPressed: State<() -> Unit>,
    onCancel: State<() -> Unit>,
    onTap: State<() -> Unit>,
) {
    val velocityTracker = awaitFirstDown()
    velocityTracker.consume()
    // Paired with the false call in finally, which also runs when the gesture coroutine is
    // cancelled.
    pointerEvent.value.invoke(true)
    var inv = true
    try {
        fourth.value.invoke(ButtonEmphasis.STRONG)
        onPressed.value.invoke()
        val velocityTracker2 = waitForUpOrCancellation()
        // The outcome is settled from here on, so finally reports no second cancel.
        inv = false
        if (velocityTracker2 == null) {
            onCancel.value.invoke()
        } else {
            velocityTracker2.consume()
            onTap.value.invoke()
        }
    } finally {
        pointerEvent.value.invoke(false)
        // interrupted before the release was seen
        if (inv) {
            onCancel.value.invoke()
        }
    }
}
