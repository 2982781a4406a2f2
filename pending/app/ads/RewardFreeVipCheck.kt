/*
 * Resets the reward-free-VIP flow unless full is set and either reward is set or some placement in
 * RewardAdHelper.freeVipSet is READY. The reset cancels and clears both tracked jobs, sets the VIP
 * state to false and emits the REWARD_FREE_VIP placement event.
 */
package app.ads

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class RewardFreeVipCheck(
    private val full: Boolean,
    private val reward: Boolean,
    private val placement: AdController,
    private val loadingState: MutableState<Job?>,
    private val vipState: MutableState<Boolean>,
    private val dialogState: MutableState<Job?>
) {
    suspend fun run() {
        val active = RewardAdHelper.freeVipSet.any { status ->
            placement.stateFlow.value.placements[status] == PlacementStatus.READY
        }
        if (!(full && (reward || active))) {
            loadingState.value?.cancel(null)
            loadingState.value = null
            RewardAdHelper.setBooleanState(vipState, false)
            dialogState.value?.cancel(null)
            dialogState.value = null
            placement.emitPlacementEvent(Placement.REWARD_FREE_VIP)
        }
    }
}
