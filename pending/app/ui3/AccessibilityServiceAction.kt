/*
 * Runs one of several actions against an AccessibilityReadingService, picked by the integer id
 * fixed at construction, and returns a value whose type depends on that id. Ids 0, 3 and 4 return
 * Booleans, and id 2 returns the KeyguardManager. The other ids change the passthrough region, set
 * failure flags or show a toast, and then return Unit.
 */
package app.ui3

import android.app.KeyguardManager
import android.graphics.Region
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.widget.Toast
import app.accessibility.setPassthroughRegion
import app.common.matchesPackage
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.app.AccessibilityReadingService

private class AccessibilityServiceAction(
    private val service: AccessibilityReadingService,
    private val actionId: Int,
) : () -> Any {
    override fun invoke(): Any {
        val _unit = Unit
        val _stabilityFlags = service
        when (actionId) {
            0 -> {
                // True only when reading is available, the foreground package is an input method,
                // and that package matches this service's own package name. Id 3 below makes the
                // same test without the package match.
                val isMyImeForeground1 = _stabilityFlags.isReadingAvailable()
                    && _stabilityFlags.isInputMethodPackage(_stabilityFlags.foregroundPackage)
                    && matchesPackage(_stabilityFlags.foregroundPackage, _stabilityFlags.packageName)
                return isMyImeForeground1
            }
            1 -> {
                _stabilityFlags.stopPointReading()
                // controllerFailed is set after reading stops and before pointReadingActive is
                // recomputed. The && skips updateServiceFlags entirely when reading is
                // unavailable.
                _stabilityFlags.controllerFailed = true
                _stabilityFlags.pointReadingActive =
                    _stabilityFlags.isReadingAvailable() && _stabilityFlags.updateServiceFlags()
            }
            2 -> {
                val km = _stabilityFlags.getSystemService(KeyguardManager::class.java)
                return km
            }
            3 -> {
                val isImeForeground = _stabilityFlags.isReadingAvailable()
                    && _stabilityFlags.isInputMethodPackage(_stabilityFlags.foregroundPackage)
                return isImeForeground
            }
            4 -> {
                val isTouchExplorationEnabled =
                    _stabilityFlags.getSystemService(AccessibilityManager::class.java)
                        .isTouchExplorationEnabled
                val accessibilityEnabled = isTouchExplorationEnabled
                return accessibilityEnabled
            }
            5 -> {
                val m = _stabilityFlags.getSystemService(WindowManager::class.java)
                val bounds = m.maximumWindowMetrics.bounds
                // The region is a square at the origin whose side is max(width, height), so a
                // 1080×2400 window gives a 2400×2400 region that covers either orientation. check
                // throws IllegalStateException if that side is 0.
                val coerceAtLeast = bounds.width().coerceAtLeast(bounds.height()).also { check(it > 0) }
                val valueOf = Region(0, 0, coerceAtLeast, coerceAtLeast)
                setPassthroughRegion(_stabilityFlags, valueOf)
            }
            6 -> {
                setPassthroughRegion(_stabilityFlags, Region())
            }
            7 -> {
                Toast.makeText(_stabilityFlags, R.string.point_reading_compatibility_failed, Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {
                // Every id other than 0–7 lands here: it sets passthroughFailed rather than
                // controllerFailed and does not call stopPointReading.
                _stabilityFlags.passthroughFailed = true
                _stabilityFlags.pointReadingActive =
                    _stabilityFlags.isReadingAvailable() && _stabilityFlags.updateServiceFlags()
            }
        }
        return _unit
    }
}
