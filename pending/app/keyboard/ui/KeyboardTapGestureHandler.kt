/*
 * Builds, for each gesture start, the callbacks that drive one key tap. Each call first reports
 * the press through the pressed listener with true, then creates one handled object and one
 * tracker that every callback built in that call receives, so phase, move and long-press handling
 * share per-gesture state.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import app.common.IndexedLambda
import app.keyboard.gesture.GestureCallback

internal class KeyboardTapGestureHandler(
    val pressedListener: State<*>,
    val timeoutMillis: Long,
    val tapState: State<*>,
    val onTap: () -> Unit,
    val keyState: State<*>,
    val layoutState: State<*>,
    val enabledState: State<*>,
    val pointerState: MutableState<*>,
    val moveState: State<*>,
    val dragState: MutableState<*>,
    val longPressState: State<*>,
    val repeatState: State<*>,
) : (PointerInputScope, PointerInputChange) -> TapGestureCallbacks {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: PointerInputScope, change: PointerInputChange): TapGestureCallbacks {
        // Shared by all callbacks created for this gesture.
        val handled = kotlin.jvm.internal.C_2()
        // A fresh tracker per call keeps one gesture's state from leaking into the next.
        val tracker = kotlin.jvm.internal.G()
        (pressedListener.value as (Boolean) -> Any?).invoke(true)
        // The two phase callbacks get identical arguments except their last index, 0 or 1.
        return TapGestureCallbacks(
            TapPhaseCallback(handled, tracker, tapState, onTap, keyState, layoutState, enabledState, pressedListener, 0),
            TapPhaseCallback(handled, tracker, tapState, onTap, keyState, layoutState, enabledState, pressedListener, 1),
            null,
            TapMoveCallback(handled, pointerState, moveState, tracker, enabledState, dragState),
            IndexedLambda(handled, 12),
            timeoutMillis,
            GestureCallback(handled, longPressState, repeatState, enabledState, tracker, dragState, 1),
            4,
        )
    }
}
