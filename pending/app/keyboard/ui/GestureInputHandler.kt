package app.keyboard.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.ui2.ActionLambda

/**
 * handlerKind picks the type of target. If the two don't match, the cast fails when the pointer
 * input starts.
 */
internal class GestureInputHandler(
    private val target: Any,
    private val handlerKind: Int,
) : PointerInputEventHandler {
    // Kind 0 runs the target callback on tap; any other kind tracks presses for the target.
    @Suppress("UNCHECKED_CAST")
    override suspend fun PointerInputScope.invoke() {
        when (handlerKind) {
            0 -> detectTapGestures(onTap = ActionLambda(target as () -> Unit, 2))
            else -> awaitPointerEventScope(PressDetectionLoop(target as OneShotCallback, null))
        }
    }
}
