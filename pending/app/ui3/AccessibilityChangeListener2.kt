/*
 * Turns Android's accessibility service state callback into a plain no-argument callback, ignoring
 * the manager it receives.
 */
package app.ui3

import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityManager.AccessibilityServicesStateChangeListener

internal class AccessibilityChangeListener2(private val callback: ActionFunction) : AccessibilityServicesStateChangeListener {
    override fun onAccessibilityServicesStateChanged(am: AccessibilityManager) {
        callback()
    }
}
