/*
 * Claims an ad reward through a RewardApi built by the claim service factory. It prefixes the
 * token with "Bearer " and forwards the idempotency key unchanged. Before sending, it trims the
 * reward date but leaves the evidence key as given.
 */
package reward

import app.network.NetworkModule

internal suspend fun submitRewardAdClaimAlt(authorization: String, idempotencyKey: String, request: RewardAdClaimPayload): Any? {
    return NetworkModule.claimServiceFactory().create(RewardApi::class.java).claimReward(
        authorization = "Bearer $authorization",
        idempotencyKey = idempotencyKey,
        request = RewardAdRewardClaimRequestDto(
            evidenceKey = request.evidenceKey,
            rewardDate = request.rewardDate.trim()
        )
    )
}
