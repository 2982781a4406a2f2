package reward

import kotlinx.serialization.Serializable

/** 广告激励领取请求 DTO。 */
@Serializable
data class RewardAdClaimRequestDto(
    val eventId: String,
    val rewardedAt: String,
)
