/*
 * Builds the starting splash phase by applying one EligibilityChanged event to WAITING_FOR_PRIVACY
 * through AppAdUi.nextSplashPhase. Each call returns a new MutableState. canRequestAds feeds
 * hasPrivacyPreflightBypass, and isConsentFormAvailable feeds hasCompletedConsentFlow.
 */
package app.ads

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class InitialStateFactory(
    private val canRequestAds: Boolean,
    private val isPrivacyOptionsRequired: Boolean,
    private val isConsentFormAvailable: Boolean,
) : () -> MutableState<SplashPhase> {
    override fun invoke(): MutableState<SplashPhase> = mutableStateOf(
        AppAdUi.nextSplashPhase(
            current = SplashPhase.WAITING_FOR_PRIVACY,
            event = SplashEvent.EligibilityChanged(
                hasPrivacyPreflightBypass = canRequestAds,
                hasCompletedConsentFlow = isConsentFormAvailable,
                isPrivacyOptionsRequired = isPrivacyOptionsRequired,
            ),
        ),
    )
}
