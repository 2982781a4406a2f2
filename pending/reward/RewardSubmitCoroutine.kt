/*
 * Claims an ad reward through the claim service factory's RewardApi. It sends "Bearer " plus the
 * token, passes the idempotency key through, and copies the evidence key as is. It trims only the
 * reward date before sending.
 */
package reward

import app.network.NetworkModule

internal suspend fun submitRewardAdClaim(authorization: String, idempotencyKey: String, request: RewardAdClaimPayload): Any? {
    return NetworkModule.claimServiceFactory().create(RewardApi::class.java).claimReward(
        authorization = "Bearer $authorization",
        idempotencyKey = idempotencyKey,
        request = RewardAdRewardClaimRequestDto(
            evidenceKey = request.evidenceKey,
            rewardDate = request.rewardDate.trim()
        )
    )
}
