/*
 * Passes each distinct change of reward owner to a controller collector built with argument 2.
 */
package app.ads

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

suspend fun AdController.collectRewardFlow() {
    rewardRepository.state.map { it.owner }.distinctUntilChanged().collect(ControllerFlowCollector(this, 2),)
}
