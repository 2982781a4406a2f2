/*
 * Key for a reward ad opportunity, compared by all five fields.
 */
package app.ads

import reward.RewardCategory

data class RewardAdOpportunityKey(
    val owner: RewardAdOwner,
    val grantDigest: String,
    val placement: AdPlacement,
    val scene: RewardCategory,
    val sourceRewardInstanceId: String?,
)
