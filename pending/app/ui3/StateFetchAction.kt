/*
 * Suspend lambda that fetches the ad reward config from the membership manager.
 */
package app.ui3

import reward.MembershipManager

class StateFetchAction(
    private val source: MembershipManager,
) : suspend () -> RewardConfigResult {
    override suspend operator fun invoke(): RewardConfigResult = source.fetchAdRewardConfig()
}
