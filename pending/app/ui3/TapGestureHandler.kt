/*
 * Tap-only pointer handler: taps go to TapOffsetHandler built with 21, and no press, long-press or
 * double-tap callbacks are set.
 */
package app.ui3

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

object TapGestureHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = TapOffsetHandler(21)
        )
    }
}
