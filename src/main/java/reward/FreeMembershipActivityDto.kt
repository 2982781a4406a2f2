/*
 * Serializable free-membership activity settings; every field is nullable and defaults to null, so
 * kotlinx decoding accepts JSON that leaves out any key and absent values stay null.
 */
package reward

import kotlinx.serialization.Serializable

@Serializable
data class FreeMembershipActivityDto(
    val enabled: Boolean? = null,
    val rewardMembershipSeconds: Long? = null,
    val dailyLimit: Int? = null,
    val remainingTimes: Int? = null,
    val sceneCode: String? = null,
    val title: String? = null,
    val description: String? = null,
    val buttonText: String? = null,
    val limited: Boolean? = null,
    val limitedText: String? = null,
    val todayRemainingCount: Int? = null,
    val totalRemainingCount: Int? = null,
)
