package app.ui2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The settings slider draft's lifecycle observer (kind 0, the only one that SwitchCallback builds):
 * a stop reports a value that was moved but not yet reported.
 */
class LifecycleDispatcher(private val draft: IntStateWatcher, private val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) draft.notifyIfChanged()
    }
}
