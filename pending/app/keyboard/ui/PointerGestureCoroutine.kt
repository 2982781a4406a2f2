/*
 * Runs one pointer gesture with three refs that start as null and are shared by the finish lambda
 * and HoldToTalkPointerHandler, so both work on the same press state. The finally block runs on
 * normal return, on cancellation and on exception.
 */
package app.keyboard.ui

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import app.ui2.ComposeLambda4
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.pointerGesture(
    scope: PointerInputScope,
    callbackRegistry: OneShotCallback,
    requestAudioPermission: Boolean,
    transcribing: State<Boolean>
) {
    val pressStartedAt = Ref.ObjectRef<Any?>()
    val holding = Ref.ObjectRef<Any?>()
    val exitedHotZone = Ref.ObjectRef<Any?>()
    val finish = ComposeLambda4(5, exitedHotZone, pressStartedAt, holding)
    try {
        scope.awaitPointerEventScope {
            HoldToTalkPointerHandler(
                requestAudioPermission,
                callbackRegistry,
                holding,
                finish,
                scope,
                pressStartedAt,
                exitedHotZone,
                transcribing,
                this@pointerGesture
            )
        }
    } finally {
        // The finish lambda is removed from the registry first, and then it is called directly
        // with false.
        callbackRegistry.clearCallback(finish)
        finish(false)
    }
}
