package app.ads

import app.config2.AdPlacementConfig

/** App 級廣告加載嘗試的輸入鍵。 */
internal data class AppAdAttemptKey(
    val appId: String,
    val managerEnabled: Boolean,
    val placementConfig: AdPlacementConfig?,
    val privacyAccepted: Boolean,
    val personalizedAdsEnabled: Boolean,
    val isVip: Boolean,
)
