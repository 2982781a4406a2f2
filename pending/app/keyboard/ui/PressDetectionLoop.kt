/*
 * Sets the tap gesture to pressed as soon as any pointer goes down, even if that down was already
 * consumed. It listens on the Initial pass, so it sees each event before child handlers do.
 */
package app.keyboard.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed

internal suspend fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.pressDetectionLoop(
    tapGesture: KeyboardTapGestureState,
) {
    while (true) {
        val press = awaitPointerEvent(PointerEventPass.Initial)
        if (press.changes.any { it.changedToDownIgnoreConsumed() }) {
            tapGesture.setPressed(true)
        }
    }
}
