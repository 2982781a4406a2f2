/*
 * Passes each distinct change in the ads settings to a controller collector built with argument 1.
 */
package app.ads

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

suspend fun AdController.collectOwnerFlow() {
    settingsRepository.state.map { it.ads }.distinctUntilChanged().collect(ControllerFlowCollector(this, 1),)
}
