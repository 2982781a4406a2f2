/*
 * Collects a flow built from the service's user settings state and hands each value to a content
 * observer bound to that same service.
 */
package app.ui3

import com.valmetia.newime.app.AccessibilityReadingService

class AccessibilityReadingCoroutine(val service: AccessibilityReadingService) {
    suspend fun run() {
        val repository = service.getUserSettingsRepository()
        val flowValues = J3.n.l(SettingsFieldFlow(repository.state, 1))

        flowValues
            .collect(
                ContentObserver2(
                    service,
                    3,
                )
            )
    }
}
