/*
 * Collects Settings2.publicState into an ApplicationStateCollector built from the application and
 * 0.
 */
package app.ui3

import app.nordevex.Settings2
import com.valmetia.newime.app.ValmetiaNewApplication

private class ApplicationFlowCollector(
    private val application: ValmetiaNewApplication,
) {
    suspend fun collectPublicState() {
        Settings2.publicState.collect(
            ApplicationStateCollector(application, 0),
        )
    }
}
