/*
 * Serializable request body carrying one non-null nickname string.
 */
package reward

import kotlinx.serialization.Serializable

@Serializable
internal data class RewardNicknameUpdateRequestDto(
    val nickname: String
)
