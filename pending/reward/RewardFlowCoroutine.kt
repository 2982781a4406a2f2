/*
 * Suspends until the repository's runtime state first reports READY or EMPTY, then returns that
 * state.
 */
package reward

import kotlinx.coroutines.flow.first

internal suspend fun RewardRepository.awaitRewardState(): Any? {
    return businessApiRuntime.state.first { state ->
        state.keyState == ShareTimelineActivity.LoadState.READY || state.keyState == ShareTimelineActivity.LoadState.EMPTY
    }
}
