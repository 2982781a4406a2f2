/*
 * Implements a lifecycle observer that picks its behaviour from the integer kind and keeps three
 * untyped slots, which are cast to the types that kind expects. Kind 0 acts only on ON_STOP and
 * ON_DESTROY: it deactivates the KeyboardWeeklyPanel held in source, clears that state and resets
 * two boolean states. Every other kind passes its slots, the owner and the event on to another
 * function. If the slots do not match the kind, the cast throws ClassCastException when the first
 * event arrives.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import androidx.core.view.MenuHostHelper
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.g
import androidx.lifecycle.compose.p
import kotlin.jvm.internal.Ref

private class LifecycleEventDispatcher(
    private val kind: Int,
    private val source: Any,
    private val state: Any,
    private val callback: Any
) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                // ON_DESTROY follows ON_STOP, so this branch can run twice; the second pass finds
                // a null panel and the safe call skips it.
                if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
                    (source as MutableState<KeyboardWeeklyPanel?>).value?.active = false
                    // The panel is cleared only after it is deactivated, because once the state is
                    // null the panel can no longer be reached.
                    source.value = null
                    (state as MutableState<Boolean>).value = false
                    // In this kind the callback slot holds a third boolean state rather than a
                    // function.
                    @Suppress("UNCHECKED_CAST")
                    setStateValue(callback as MutableState<Boolean>, false)
                }
            }
            // Any event, not just stop or destroy, is passed on here together with the owner.
            1 -> MenuHostHelper.a(
                source as MenuHostHelper,
                state as Lifecycle.State,
                callback as MenuProvider,
                owner,
                event
            )
            2 -> p(
                source as LifecycleStartStopEffectScope,
                state as Ref.ObjectRef<Any?>,
                callback as (Any?) -> Unit,
                owner,
                event
            )
            else -> g(
                source as LifecycleResumePauseEffectScope,
                state as Ref.ObjectRef<Any?>,
                callback as (Any?) -> Unit,
                owner,
                event
            )
        }
    }
}
