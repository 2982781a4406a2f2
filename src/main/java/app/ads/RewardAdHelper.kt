package app.ads

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** The placements that grant free membership, and the reward launcher's state switches. */
object RewardAdHelper {
    @JvmField
    val freeVipSet: Set<AdPlacement> = setOf(AdPlacement.REWARD_FREE_VIP)

    @JvmStatic
    fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    @JvmStatic
    fun readBooleanState(state: State<Boolean>): Boolean = state.value
}
