package app.ads

import reward.RewardAdClaim

/** How a reward-ad claim ended. */
sealed interface RewardClaimResult

/** The server granted the reward. */
data class RewardClaimSucceeded(val claim: RewardAdClaim) : RewardClaimResult

/** Not granted; [message] tells the user why. */
data class RewardClaimFailed(val message: String) : RewardClaimResult

/** The flow was left (the page went away) before it ended. */
object RewardClaimSkipped : RewardClaimResult
