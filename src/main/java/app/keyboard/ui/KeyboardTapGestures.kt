/*
 * Provides an optional pointer coordinator through a composition local that defaults to null, and
 * a modifier that reports each new first touch on the element. A touch is passed to onDown with
 * its position and uptime and then consumed, unless the coordinator claims the pointer first.
 */
package app.keyboard.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput

val LocalKeyboardTapGesture: ProvidableCompositionLocal<PointerCoordinator?> = staticCompositionLocalOf { null }

@Composable
fun Modifier.keyboardTapGesture(
    coordinator: PointerCoordinator,
    enabled: Boolean = true,
    onDown: (Offset, Long) -> Unit,
): Modifier {
    // onDown is read through this holder, so a new lambda takes effect without restarting
    // pointerInput, which restarts only when coordinator or enabled changes.
    val currentOnDown = rememberUpdatedState(onDown)
    return pointerInput(coordinator, enabled) {
        awaitEachGesture {
            // The Initial pass, with requireUnconsumed = false, sees the down before handlers in
            // the Main pass, even when something else has already consumed it.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            if (!enabled) return@awaitEachGesture
            // A non-null owner is released at once and the gesture ends without calling onDown or
            // consuming the down. onDown runs only when tryAcquire returns null.
            coordinator.tryAcquire(down.id)?.let { owner ->
                coordinator.release(owner)
                return@awaitEachGesture
            }
            currentOnDown.value(down.position, down.uptimeMillis)
            // Consuming during the Initial pass marks the down as consumed for handlers that see
            // it in later passes.
            down.consume()
        }
    }
}
