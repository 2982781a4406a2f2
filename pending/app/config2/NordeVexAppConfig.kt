package app.config2

import app.network.Environment
import app.update.UpdateConfig

/**
 * Defaults used for any value not supplied remotely. appCopy starts from
 * RemoteConfigMapper.defaultCopy, so getCopy only finds keys present in that map or in a
 * replacement map.
 */
data class NordeVexAppConfig(
    val setupCopy: SetupCopy = SetupCopy(),
    val mineMenus: List<ConfigItem> = ConfigDefaults.visibleItems,
    val settingsMenus: List<ConfigItem> = ConfigDefaults.visibleSettings,
    val appCopy: Map<String, String> = RemoteConfigMapper.defaultCopy,
    val featureFlags: FeatureFlags = FeatureFlags(
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
    ),
    val weeklyActivityEnabled: Boolean = false,
    val oneClickLoginConfig: OneClickLoginConfig = OneClickLoginConfig(
        tencentSdkKey = "",
        allowTencentCloudAuthFallback = true,
    ),
    val h5BridgeConfig: H5BridgeConfig = H5BridgeConfig(
        trustedOrigins = listOf("https://*.vendor-host.example"),
    ),
    val networkConfig: NetworkConfig = NetworkConfig(
        "",
        Environment.TEST,
    ),
    val dictionaryConfig: DictionaryConfig = DictionaryConfig(
        dictionarySchema = "",
    ),
    val updateConfig: UpdateConfig? = null,
    val runtimeTuning: RuntimeTuning = RuntimeTuning(60, 300_000L, 300_000L, 5_000L),
    val newUserDefaultsJson: String? = null,
) {
    /**
     * getValue throws NoSuchElementException for an unknown path rather than returning null or an
     * empty string.
     */
    fun getCopy(path: String): String = appCopy.getValue(path)
}
