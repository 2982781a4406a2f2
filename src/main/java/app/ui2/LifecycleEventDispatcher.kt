/*
 * Observes lifecycle changes and routes them by kind: kind 0 tells the payload listener whether
 * the source Lifecycle is resumed, while other kinds run the callback held in the source State
 * only when the event equals the payload.
 */
package app.ui2

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleEventDispatcher(
    val kind: Int,
    val payload: Any?,
    val source: Any?
) : LifecycleEventObserver {
    // Kind 0 reports whether the lifecycle is resumed; other kinds forward to the lifecycle event effect
    @Suppress("UNCHECKED_CAST")
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                val resumed = (source as Lifecycle).currentState.isAtLeast(Lifecycle.State.RESUMED)
                (payload as ResumeStateListener).onVisibilityChanged(resumed)
            }

            else -> {
                // The State is read at each event, so the latest stored callback runs.
                if (event == payload as Lifecycle.Event) (source as State<() -> Unit>).value()
            }
        }
    }
}
