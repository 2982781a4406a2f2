package app.ads

/**
 * 广告事件的公共字段。
 */
data class AdEventCommon(
    /** 用户 ID；可为 null。 */
    val userId: String?,
    /** 设备 ID。 */
    val deviceId: String,
    /** 安装渠道。 */
    val channel: String,
    /** 应用版本。 */
    val appVersion: String,
    /** 该事件所属的广告位；可为 null。 */
    val placement: AdPlacement?,
    /** 广告单元 ID；可为 null。 */
    val placementId: String?,
    /** 关联的激励订单 ID；可为 null。 */
    val rewardOrderId: String?,
    /** 用户是否为 VIP。 */
    val isVip: Boolean,
    /** 错误码；可为 null。 */
    val errorCode: Int?,
    /** 错误消息；可为 null。 */
    val errorMessage: String?,
)
