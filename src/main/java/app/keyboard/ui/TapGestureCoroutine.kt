/*
 * Handles one press: it consumes the first down, reports pressed and strong emphasis, then waits
 * for release. A seen release calls the tap callback, while a cancelled gesture or one interrupted
 * before release calls the cancel callback. The pressed flag is reset in finally on every path.
 */
package app.keyboard.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import app.ui2.ButtonEmphasis

suspend fun AwaitPointerEventScope.handleTapGesture(
    onPressChanged: State<(Boolean) -> Unit>,
    onEmphasis: State<(ButtonEmphasis) -> Unit>,
    onPressed: State<() -> Unit>,
    onCancel: State<() -> Unit>,
    onTap: State<() -> Unit>,
) {
    val down = awaitFirstDown()
    down.consume()
    onPressChanged.value.invoke(true)
    var cancelPending = true
    try {
        onEmphasis.value.invoke(ButtonEmphasis.STRONG)
        onPressed.value.invoke()
        val up = waitForUpOrCancellation()
        // Cleared once a result arrives, so finally does not call cancel a second time.
        cancelPending = false
        if (up == null) {
            onCancel.value.invoke()
        } else {
            up.consume()
            onTap.value.invoke()
        }
    } finally {
        onPressChanged.value.invoke(false)
        // interrupted before the release was seen
        if (cancelPending) {
            onCancel.value.invoke()
        }
    }
}
