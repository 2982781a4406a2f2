/*
 * Collects app-wide settings, and every section has a default so the config can be built from no
 * arguments. The defaults come from ConfigDefaults and RemoteConfigMapper, or are literals written
 * in place. Copy strings are looked up by path through getCopy.
 */
package app.config2

import app.environment.Environment
import app.update.UpdateConfig

/**
 * By default every one of the thirteen FeatureFlags arguments is true, weekly activity is off, and
 * the network environment is TEST.
 */
data class NordeVexAppConfig(
    val setupCopy: SetupCopy = SetupCopy(),
    val mineMenus: List<MineMenu> = ConfigDefaults.visibleItems,
    val settingsMenus: List<SettingsItem> = ConfigDefaults.visibleSettings,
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
        businessId = "",
        agreementInitiallyChecked = true,
    ),
    val h5BridgeConfig: H5BridgeConfig = H5BridgeConfig(
        trustedOrigins = listOf("https://*.vendor-host.example"),
    ),
    val networkConfig: NetworkConfig = NetworkConfig(
        "",
        Environment.TEST,
    ),
    val dictionaryConfig: DictionaryConfig = DictionaryConfig(
        catalogUrl = "",
    ),
    val updateConfig: UpdateConfig? = null,
    val runtimeTuning: RuntimeTuning = RuntimeTuning(60, 300_000L, 300_000L, 5_000L),
    val newUserDefaultsJson: String? = null,
) {
    /**
     * Uses getValue, so a path missing from appCopy throws NoSuchElementException instead of
     * returning null.
     */
    fun getCopy(path: String): String = appCopy.getValue(path)
}
