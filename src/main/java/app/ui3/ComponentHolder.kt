package app.ui3

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.valmetia.newime.app.SpokenFeedbackDetector

/**
 * Follows whether a screen reader (touch exploration by another app's spoken-feedback service; the
 * app's own point reading asks for touch exploration too) is on while started, and tells [onChange]
 * of each change.
 */
class ComponentHolder(context: Context, private val onChange: ((Boolean) -> Any?)? = null) {
    private val manager = context.getSystemService(AccessibilityManager::class.java)
    private val spokenFeedback = SpokenFeedbackDetector(context) {}
    private val listener = AccessibilityManager.TouchExplorationStateChangeListener { onChange?.invoke(screenReaderActive) }

    val screenReaderActive: Boolean get() = manager?.isTouchExplorationEnabled == true && spokenFeedback.isOtherSpokenFeedbackEnabled()

    fun start() {
        manager?.addTouchExplorationStateChangeListener(listener)
    }

    fun stop() {
        manager?.removeTouchExplorationStateChangeListener(listener)
    }
}
