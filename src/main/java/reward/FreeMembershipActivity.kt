/*
 * Holds a free-membership activity whose fields are all non-null except limitedText, keeping a
 * RewardCategory scene alongside the raw scene code string.
 */
package reward

data class FreeMembershipActivity(
    val enabled: Boolean,
    val rewardMembershipSeconds: Long,
    val dailyLimit: Int,
    val remainingTimes: Int,
    val scene: RewardCategory,
    val rawSceneCode: String,
    val title: String,
    val description: String,
    val buttonText: String,
    val limited: Boolean,
    val limitedText: String?,
    val todayRemainingCount: Int,
    val totalRemainingCount: Int,
)
