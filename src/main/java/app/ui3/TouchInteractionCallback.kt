/*
 * Forwards accessibility touch-interaction callbacks to a TouchExplorationController. It does so
 * only while the controller's generation equals the threadId captured at construction and the
 * controller is running. Motion events and state changes share this gate. Any Exception thrown by
 * the forwarded call triggers the controller's failClosed instead of propagating.
 */
package app.ui3

import android.accessibilityservice.TouchInteractionController
import android.view.MotionEvent

internal class TouchInteractionCallback(
    private val threadId: Long,
    private val controller: TouchExplorationController,
) : TouchInteractionController.Callback {
    override fun onMotionEvent(event: MotionEvent) {
        val expected = threadId
        val target = controller
        // Ignore callbacks once the controller has moved on or is inactive.
        if (expected != target.generation || !target.isRunning) return
        val current = controller
        val failClosed = current::failClosed
        val task = { current.onMotionEvent(event) }
        // Only Exception subclasses are caught; Errors still propagate to the caller.
        try {
            task.invoke()
            return
        } catch (e: Exception) {
            failClosed.invoke()
            return
        }
    }

    override fun onStateChanged(state: Int) {
        val expected = threadId
        val target = controller
        // This is the same generation and running gate as in onMotionEvent.
        if (expected != target.generation || !target.isRunning) return
        val current = controller
        val failClosed = current::failClosed
        val task = { current.onControllerStateChanged(state) }
        try {
            task.invoke()
            return
        } catch (e: Exception) {
            // The state change is dropped and failClosed runs instead, as in onMotionEvent.
            failClosed.invoke()
            return
        }
    }
}
