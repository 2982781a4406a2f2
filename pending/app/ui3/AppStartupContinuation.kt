/*
 * Merges user settings, app content, a config flow and NordeVexManager feature flags into an
 * ImeState, and hands each ImeState to a DelegatingCollector, suspending while collection runs.
 */
package app.ui3

import J3.l
import app.nordevex.NordeVexManager
import com.valmetia.newime.app.ValmetiaNewApplication
import feature.mine.ui.DelegatingCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

suspend fun ValmetiaNewApplication.runAppStartup() {
        val configFlow = mainRuntime.state.map(::ConfigFlow).l()
        // Nothing is emitted until all four flows have emitted once; config values are dropped,
        // but each one still yields a new ImeState.
        combine(
            userSettingsRepository.stateHolder,
            appContentRepository.contentFlow(),
            configFlow,
            NordeVexManager.publicState,
        ) { settings, materials, _, featureFlags ->
            ImeState(settings, materials, featureFlags)
        }.l().collect(DelegatingCollector(settingsRepository.value, 2))
    }
