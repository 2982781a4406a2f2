package reward

import kotlinx.serialization.Serializable

/** 广告奖励用户 DTO。 */
@Serializable
data class RewardUserProfileDto(
    val userUid: String? = null,
    val userType: String? = null,
    val nickname: String? = null,
)
