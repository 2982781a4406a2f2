/*
 * When the observed owner is a ComponentActivity being destroyed, clears the controller's weak
 * activity reference under the controller's lock, then emits a disposal event outside the lock.
 */
package com.valmetia.newime.app.ad

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ads.AdController
import app.ads.AdEvent
import java.lang.ref.WeakReference

internal class AdManagerLifecycleObserver(
    private val manager: AdController
) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        val activity = owner as? ComponentActivity ?: return
        val shouldDispose = synchronized(manager.lock) {
            // A destroy from a replaced activity must not clear the newer activity's reference.
            if (manager.activityRef.get() !== activity) {
                false
            } else {
                manager.activityRef = WeakReference(null)
                true
            }
        }
        if (shouldDispose) {
            manager.emit(AdEvent.ProviderDisposed(null))
        }
    }
}
