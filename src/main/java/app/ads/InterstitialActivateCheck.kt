/*
 * Returns false without asking the controller when there is no activity, and logs the readiness
 * result.
 */
package app.ads

import androidx.activity.ComponentActivity

private class InterstitialActivateCheck(
    private val activity: ComponentActivity?,
    private val repository: AdController
) {
    suspend operator fun invoke(): Boolean {
        val result = activity != null && repository.shouldShowAd(activity)
        AdSdkUtils.logDebug("interstitial.activate ready=$result")
        return result
    }
}
