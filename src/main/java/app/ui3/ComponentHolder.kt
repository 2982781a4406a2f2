package app.ui3

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager

/**
 * Follows whether a screen reader (touch exploration by another app's spoken-feedback service; the
 * app's own point reading asks for touch exploration too) is on while started, and tells [onChange]
 * of each change.
 */
class ComponentHolder(private val context: Context, private val onChange: ((Boolean) -> Any?)? = null) {
    private val manager = context.getSystemService(AccessibilityManager::class.java)
    private val listener = AccessibilityManager.TouchExplorationStateChangeListener { onChange?.invoke(screenReaderActive) }

    val screenReaderActive: Boolean get() = manager?.isTouchExplorationEnabled == true &&
        manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).any { it.resolveInfo?.serviceInfo?.packageName != context.packageName }

    fun start() {
        manager?.addTouchExplorationStateChangeListener(listener)
    }

    fun stop() {
        manager?.removeTouchExplorationStateChangeListener(listener)
    }
}
