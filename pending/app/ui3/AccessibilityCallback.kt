/*
 * Dispatches one untyped callback to an accessibility-service action chosen by caseIndex: package
 * lookups for 0 and 1, stopping point reading for 2, refreshing reading state for 3, toggling
 * touch exploration for 4, and IME state otherwise. Each branch casts the argument unchecked, so a
 * wrong type throws ClassCastException.
 */
package app.ui3

import android.accessibilityservice.AccessibilityServiceInfo
import com.valmetia.newime.app.AccessibilityReadingService

class AccessibilityCallback(
    private val service: AccessibilityReadingService,
    private val caseIndex: Int
) : Function1<Any?, Any> {
    override fun invoke(p0: Any?): Any = when (caseIndex) {
        0 -> service.packageRules.isPackageListed(p0 as String)
        // Gives false, not null, when no app matches.
        1 -> service.packageRules.findAppMatching(p0 as String)?.allowContainerContentDescription == true
        2 -> Unit.also {
            if (!(p0 as Boolean)) {
                service.stopPointReading()
            }
        }
        3 -> Unit.also {
            service.refreshReadingState(null)
        }
        4 -> Unit.also {
            service.serviceInfo.also { config ->
                config.flags = if (p0 as Boolean) {
                    config.flags or AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE
                } else {
                    config.flags and AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE.inv()
                }
                // The edited flags are assigned back through serviceInfo to update the service
                // configuration.
                service.serviceInfo = config
            }
        }
        else -> Unit.also {
            service.pointReadingActive = (p0 as ImeState) == ImeState.ACTIVE && service.isReadingAvailable()
            if (!service.pointReadingActive) {
                service.stopPointReading()
            }
        }
    }
}
