/*
 * Waits two seconds, then has the service apply its fallback skin using ravenTip.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService
import kotlinx.coroutines.delay

internal class DelayedServiceAction(
    private val service: ComposeImeService,
    private val ravenTip: Long,
) {
    suspend fun run() {
        delay(2000)
        service.applyFallbackSkin(ravenTip)
    }
}
