/*
 * Collects the settings repository's state flow forever, handing each emitted value to an
 * AppStateCollector for the application.
 */
package app.ui3

import com.valmetia.newime.app.ValmetiaNewApplication

class AppFlowCollectJob(private val application: ValmetiaNewApplication) {

    suspend operator fun invoke(): Nothing {
        application.settingsRepository().state.flow.collect(AppStateCollector(application, 1))
    }
}
