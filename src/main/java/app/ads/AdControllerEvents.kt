package app.ads

import app.config2.AdConfig

/** The two settings the ad SDK follows. */
data class AltScheme(
    val privacyAgreementAcceptedCurrent: Boolean,
    val personalizedAdsEnabled: Boolean,
)

/** What the SDK is started with: the ad config and the settings. */
data class AdSdkConfig(val config: AdConfig, val settings: AltScheme)

/** The events AdController handles one at a time. */
sealed interface ClientCallback

data class SdkCallbackReceived(val callback: AdClientCallbackEnvelope) : ClientCallback

data class PersonalizationNotApplied(val settings: AltScheme) : ClientCallback

/** Reload one placement, or all when null. */
data class RetryRequested(val placement: AdPlacement?) : ClientCallback

object ActivityResumed : ClientCallback

object ActivityPaused : ClientCallback

object SessionSyncRequested : ClientCallback
