/*
 * Immutable snapshot of the ad config plus the privacy, personalization and VIP flags.
 */
package app.ads

import app.config2.AdConfig

data class AppAdUiState(
    val config: AdConfig,
    val privacyAccepted: Boolean,
    val personalizedAdsEnabled: Boolean,
    val isVip: Boolean,
)
