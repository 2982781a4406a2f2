/*
 * Coroutine body that opens a reading session on the accessibility service and feeds its state
 * changes, with consecutive duplicates dropped, to a collector bound to that service.
 */
package app.ui3

import com.valmetia.newime.app.AccessibilityReadingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

private class AccessibilityReadingCollector(private val service: AccessibilityReadingService) :
        suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val session = service.readingSession()
        val states = ServiceStateFlow(session.stateHolder, 0).distinctUntilChanged()
        states.collect(ServiceStateCollector(service, 2))
    }
}
