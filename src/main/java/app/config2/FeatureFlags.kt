package app.config2

/**
 * The capability switches of the app config (IME_FEATURE_FLAGS merged onto the local defaults by
 * RemoteConfigMapper.buildConfig, which can only switch one off).
 */
data class FeatureFlags(
    val friendChatEnabled: Boolean,
    val voiceInputEnabled: Boolean,
    val voiceReadingEnabled: Boolean,
    val photoReadEnabled: Boolean,
    val quickMemberPurchaseEnabled: Boolean,
    val alipayEnabled: Boolean,
    val wechatPayEnabled: Boolean,
    val customerServiceEnabled: Boolean,
    val updateCheckEnabled: Boolean,
    val jalviVelDictionaryUpdateEnabled: Boolean,
    val attributionEnabled: Boolean,
    val h5BridgeEnabled: Boolean,
    val oneClickLoginEnabled: Boolean,
)
