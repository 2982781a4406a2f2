/*
 * Describes a reward ad order with every field nullable and defaulting to null, so missing keys
 * decode as null.
 */
package reward

import kotlinx.serialization.Serializable

@Serializable
data class RewardAdOrderDto(
    val orderNo: String? = null,
    val sceneCode: String? = null,
    val status: String? = null,
    val adPlacementId: String? = null,
    val remainingTimes: Int? = null,
    val expiresAt: String? = null,
    val replayed: Boolean? = null,
)
