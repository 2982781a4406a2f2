package app.ui3

import android.content.Context
import android.view.accessibility.AccessibilityManager

/**
 * Follows whether a screen reader (touch exploration) is on while started, and tells [onChange]
 * of each change.
 */
class ComponentHolder(context: Context, private val onChange: ((Boolean) -> Any?)? = null) {
    private val manager = context.getSystemService(AccessibilityManager::class.java)
    private val listener = AccessibilityManager.TouchExplorationStateChangeListener { onChange?.invoke(it) }

    val screenReaderActive: Boolean get() = manager?.isTouchExplorationEnabled == true

    fun start() {
        manager?.addTouchExplorationStateChangeListener(listener)
    }

    fun stop() {
        manager?.removeTouchExplorationStateChangeListener(listener)
    }
}
