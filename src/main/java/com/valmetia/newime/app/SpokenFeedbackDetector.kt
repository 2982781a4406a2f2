package com.valmetia.newime.app

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Watches for another enabled spoken-feedback service (a screen reader), which would read what the
 * user touches a second time. [onOtherEnabled] runs when one turns on.
 */
class SpokenFeedbackDetector(
    private val context: Context,
    private val onOtherEnabled: () -> Unit,
) {
    private val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    private val mutableOther = MutableStateFlow(isOtherSpokenFeedbackEnabled())
    val otherSpokenFeedback: StateFlow<Boolean> = mutableOther
    private var listening = false
    private val listener = AccessibilityManager.AccessibilityStateChangeListener { refresh() }
    // While the app's own service runs, accessibility stays on: another service turning on is told
    // only to this listener (API 33+) and, on every version, through the enabled services setting.
    private val enabledServicesObserver = object : ContentObserver(Handler(context.mainLooper)) {
        override fun onChange(selfChange: Boolean) = refresh()
    }
    private var servicesListener: AccessibilityManager.AccessibilityServicesStateChangeListener? = null

    fun isOtherSpokenFeedbackEnabled(): Boolean =
        runCatching {
            manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
                .any { it.resolveInfo?.serviceInfo?.packageName != context.packageName }
        }.getOrDefault(false)

    private fun refresh() {
        val other = isOtherSpokenFeedbackEnabled()
        val turnedOn = other && !mutableOther.value
        mutableOther.value = other
        if (turnedOn) onOtherEnabled()
    }

    fun start() {
        if (listening) return
        listening = manager.addAccessibilityStateChangeListener(listener)
        context.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false, enabledServicesObserver,
        )
        if (Build.VERSION.SDK_INT >= 33 && servicesListener == null) {
            servicesListener = AccessibilityManager.AccessibilityServicesStateChangeListener { refresh() }
                .also { manager.addAccessibilityServicesStateChangeListener(context.mainExecutor, it) }
        }
        refresh()
    }

    fun stop() {
        if (!listening) return
        manager.removeAccessibilityStateChangeListener(listener)
        context.contentResolver.unregisterContentObserver(enabledServicesObserver)
        servicesListener?.let(manager::removeAccessibilityServicesStateChangeListener)
        servicesListener = null
        listening = false
    }
}
