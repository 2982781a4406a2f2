/*
 * Checked on construction: eventId through RewardValidators.requireNonBlank, rewardedAt through
 * require, which throws IllegalArgumentException.
 */
package reward

data class RewardAdClaimPayload(
    val eventId: String,
    val rewardedAt: String,
) {
    init {
        RewardValidators.requireNonBlank(eventId, "eventId")
        require(rewardedAt.isNotBlank()) { "rewardedAt 不能为空" }
    }
}
