/*
 * Wire form of a claim; all fields default to null, so kotlinx decoding tolerates any absent key.
 */
package reward

import kotlinx.serialization.Serializable

@Serializable
data class RewardAdClaimDto(
    val orderNo: String? = null,
    val sceneCode: String? = null,
    val status: String? = null,
    val replayed: Boolean? = null,
    val awardedMembershipSeconds: Long? = null,
    val vipExpireTime: String? = null,
    val claimedAt: String? = null,
)
