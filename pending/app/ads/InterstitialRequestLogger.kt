/*
 * Requests the main-app interstitial through the controller's default show path. Each
 * ConsentDecision variant is mapped to a short status string for one debug log line, and the
 * decision is returned unchanged.
 */
package app.ads

import androidx.activity.ComponentActivity

private class InterstitialRequestLogger(
    private val repository: AdController,
    private val activity: ComponentActivity?
) {
    suspend operator fun invoke(): ConsentDecision {
        // requireNotNull throws IllegalArgumentException before any request is made when no
        // activity was supplied.
        val result = repository.showWithDefaults(
            requireNotNull(activity),
            AdPlacement.INTERSTITIAL_MAIN_APP
        )
        val status = when (result) {
            is ConsentDecision.Showed -> "ready"
            is ConsentDecision.Error -> "failed:${result.errorCode}"
            is ConsentDecision.Invalid -> "invalidated"
            is ConsentDecision.Timeout -> "timeout"
            is ConsentDecision.Rejected -> "rejected:${result.reason}"
            is ConsentDecision.Unsupported -> "unsupported"
        }
        AdSdkUtils.logDebug("interstitial.request result=$status")
        return result
    }
}
