package reward

/**
 * 广告奖励订单。
 *
 * @property orderNo 后端下发的订单号。
 * @property scene 广告场景。
 * @property rawSceneCode 后端下发的原始场景编码。
 * @property status 当前订单状态。
 * @property rawStatus 后端下发的原始状态编码。
 * @property adPlacementId 广告位 ID。
 * @property remainingTimes 剩余次数。
 * @property expiresAt 过期时间。
 * @property replayed 是否为重复领取。
 */
data class RewardAdOrder(
    val orderNo: String,
    val scene: RewardCategory,
    val rawSceneCode: String,
    val status: RewardStatus,
    val rawStatus: String,
    val adPlacementId: String,
    val remainingTimes: Int,
    val expiresAt: String,
    val replayed: Boolean,
)
