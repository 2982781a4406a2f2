/*
 * Each time the pointer input block runs, the four fields are wrapped in a new TapGestureCallback
 * and passed to detectTapGestures as its onTap handler, which suspends while taps are awaited.
 */
package app.ui2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

class TapGestureHandler(
    val consumeUp: Boolean,
    val density: Density,
    val onTap: Function1<Offset, Unit>,
    val enabled: Boolean,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val callback = TapGestureCallback(
            consumeUp,
            density,
            onTap,
            enabled,
        )
        detectTapGestures(onTap = callback)
    }
}
