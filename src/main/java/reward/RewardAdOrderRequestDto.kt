/*
 * Wire form of an ad order request, encoded and decoded through RewardAdOrderRequestDtoSerializer,
 * where only sourceRewardInstanceId may be omitted.
 */
package reward

import kotlinx.serialization.Serializable

@Serializable(with = RewardAdOrderRequestDtoSerializer::class)
data class RewardAdOrderRequestDto(
    val requestId: String,
    val sceneCode: String,
    val sourceRewardInstanceId: String? = null,
)
