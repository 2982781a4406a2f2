/*
 * Serializable claim request body; neither field has a default, so decoding needs both keys.
 */
package reward

import kotlinx.serialization.Serializable

@Serializable
data class RewardAdClaimRequestDto(
    val eventId: String,
    val rewardedAt: String,
)
