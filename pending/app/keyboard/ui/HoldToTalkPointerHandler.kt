/*
 * Runs an endless pointer-event loop that tracks one hold-to-talk session at a time. A down with
 * no active session claims a session from currentSinkClaim and records its pointer id. If the
 * session has a timeout, it also launches holdToTalkTimeout on coroutineScope. Later events from
 * that pointer abort the session, forward moves to its formatter, or on release cancel the timer,
 * forward the last change if enabled and call primaryProvider. The session, pointer id and timer
 * job live in Ref holders shared with the caller, and both abort and release clear the session and
 * pointer id.
 */
package app.keyboard.ui

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.isOutOfBounds
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.holdToTalkPointerHandler(
    isEligableForHandling: Boolean,
    keyboardRegionClip: CandidateViewState,
    activeDragSession: Ref.ObjectRef<DefaultsHolder?>,
    onPressChanged: (Boolean) -> Unit,
    tapGesture: PointerInputScope,
    activePointerId: Ref.ObjectRef<PointerId?>,
    holdTimeoutJob: Ref.ObjectRef<Job?>,
    currentSinkClaim: State<(PointerInputScope, PointerInputChange) -> DefaultsHolder>,
    coroutineScope: CoroutineScope,
) {
    while (true) {
        val pointerEvent = awaitPointerEvent()
        val changes = pointerEvent.changes
        for (change in changes) {
            // Mouse changes are dropped unless isEligableForHandling is true, while other pointer
            // types always pass.
            if (!isEligableForHandling &&
                change.type == PointerType.Mouse
            ) {
                // mouse input is ignored unless explicitly enabled
                continue
            }

            if (change.changedToDown()) {
                keyboardRegionClip(isClaimingRegion = true)
                // A second finger going down while a session is active is neither claimed nor
                // consumed.
                if (activeDragSession.element == null) {
                    keyboardRegionClip(isClaimingRegion = true)
                    keyboardRegionClip.owner = onPressChanged

                    val model = currentSinkClaim.value(
                        tapGesture,
                        change,
                    )

                    val localDragSession = model
                    activeDragSession.element = model
                    activePointerId.element = change.id

                    val timeout = localDragSession.timeoutMillis
                    // A null timeout means the session has no hold timer, so no job is stored.
                    holdTimeoutJob.element = if (timeout != null) {
                        coroutineScope.launch {
                            holdToTalkTimeout(
                                timeout,
                                localDragSession,
                                keyboardRegionClip,
                                onPressChanged,
                            )
                        }
                    } else {
                        null
                    }

                    change.consume()
                }
            } else {
                val localDragSession = activeDragSession.element
                // Changes from other pointers, or changes arriving with no session, are left
                // untouched.
                if (localDragSession == null || change.id != activePointerId.element) {
                    continue
                }
                val localDragSession2 = localDragSession
                // Aborts when another handler already consumed the change. It also aborts when the
                // session's tracker reports true and the pointer has left the bounds widened by
                // extendedTouchPadding.
                if (change.isConsumed ||
                    (
                            localDragSession2.tracker.invoke() && (
                                    change.isOutOfBounds(
                                        size,
                                        extendedTouchPadding,
                                    )
                                    )
                            )
                ) {
                    // we don't want the consumed/cancelled layered gesture still considered
                    // "active"
                    keyboardRegionClip.clearCallback(onPressChanged)
                    // Cancelling here keeps the timer from firing for a session that is gone, and
                    // this path does not call primaryProvider.
                    holdTimeoutJob.element?.cancel()
                    holdTimeoutJob.element = null
                    activePointerId.element = null
                    activeDragSession.element = null
                    onPressChanged(false)
                } else if (
                    change.pressed
                ) {
                    // pointer still down: forward the move
                    localDragSession2.formatter.invoke(change)
                    change.consume()
                } else {
                    // pointer released: finish the gesture
                    keyboardRegionClip.clearCallback(onPressChanged)

                    val away = holdTimeoutJob.element
                    val job: Job? = away

                    // Stops any pending timer before the session is finished.
                    job?.cancel()
                    activePointerId.element = null

                    val claimed = localDragSession
                    activeDragSession.element = null

                    // The release change reaches the formatter only while the session is enabled,
                    // and it is consumed either way.
                    if (claimed.enabled) {
                        localDragSession2.formatter.invoke(change)
                    }
                    change.consume()
                    // Ends the session last, after the shared refs have been cleared.
                    localDragSession2.primaryProvider.invoke()
                }
            }
        }
    }
}
