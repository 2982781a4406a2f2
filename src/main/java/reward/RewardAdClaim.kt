/*
 * Holds a claim with scene and status as enums plus their raw strings; only vipExpireTime is
 * nullable.
 */
package reward

data class RewardAdClaim(
    val orderNo: String,
    val scene: RewardCategory,
    val rawSceneCode: String,
    val status: RewardStatus,
    val rawStatus: String,
    val replayed: Boolean,
    val awardedMembershipSeconds: Long,
    val vipExpireTime: String?,
    val claimedAt: String,
)
