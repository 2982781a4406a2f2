/*
 * Collects the application repository's flow, passed through J3 calls, into an EventCollector
 * wrapping an AppCallback for this application.
 */
package app.ui3

import app.ui2.EventCollector
import com.valmetia.newime.app.ValmetiaNewApplication

class AppStartupCollector(val application: ValmetiaNewApplication) {
    suspend fun run() {
        J3.n.l(
            J3.B(J3.w_2(application.repository().flow(), 2), 4)
        ).collect(EventCollector(AppCallback(application, 2), 5))
    }
}
