/*
 * Routes lifecycle events to a target picked by kind: 0 stops an IntStateWatcher on ON_STOP, 1 and
 * 2 hand each event and its source to NavControllerImpl.g or SavedStateRegistryImpl.a, and other
 * kinds drive a TrustedWebViewHolder.
 */
package app.ui2

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.internal.NavControllerImpl
import androidx.savedstate.internal.SavedStateRegistryImpl
import app.ui3.TrustedWebViewHolder

// Lifecycle observers; [kind] selects which one.
private class AdRequest(private val target: Any, private val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The target is cast on every event, so a kind that does not match its target's type
        // throws ClassCastException only when the first event arrives.
        when (kind) {
            0 -> if (event == Lifecycle.Event.ON_STOP) (target as IntStateWatcher).stop()
            1 -> NavControllerImpl.g(target as NavControllerImpl, source, event)
            2 -> SavedStateRegistryImpl.a(target as SavedStateRegistryImpl, source, event)
            else -> {
                val holder = target as app.ui3.TrustedWebViewHolder
                when (event) {
                    Lifecycle.Event.ON_RESUME -> holder.webView?.onResume()
                    Lifecycle.Event.ON_PAUSE -> holder.webView?.onPause()
                    // A null webView skips resume and pause, but destroy still reaches the holder.
                    Lifecycle.Event.ON_DESTROY -> holder.destroy()
                    else -> Unit
                }
            }
        }
    }
}
