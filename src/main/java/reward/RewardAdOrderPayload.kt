/*
 * On construction, runs RewardIdValidator.validateFormat on requestId, then requires scene
 * FREE_MEMBERSHIP and a null sourceRewardInstanceId, throwing IllegalArgumentException otherwise.
 */
package reward

data class RewardAdOrderPayload(
    val requestId: String,
    val scene: RewardCategory,
    val sourceRewardInstanceId: String?,
) {
    init {
        RewardIdValidator.validateFormat(requestId, "requestId")
        require(scene == RewardCategory.FREE_MEMBERSHIP) { "仅支持免费会员广告" }
        require(sourceRewardInstanceId == null) { "免费会员广告不支持金币奖励实例" }
    }
}
