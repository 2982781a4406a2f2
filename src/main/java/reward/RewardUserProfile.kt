package reward

/**
 * 广告奖励用户信息。
 *
 * @property userUid 用户唯一 ID。
 * @property userType 用户类型。
 * @property rawUserType 后端下发的原始用户类型。
 * @property nickname 用户昵称。
 */
data class RewardUserProfile(
    val userUid: String,
    val userType: RewardUserType,
    val rawUserType: String,
    val nickname: String,
)
