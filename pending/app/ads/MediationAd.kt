/*
 * On release, calls onPause on the ad's mediation manager when present, then destroy.
 */
package app.ads

import R0.O

class MediationAd(
    id: String,
    private val ad: O,
    adType: AdType
): AdViewHolder(id, adType) {
    override fun onReleased() {
        ad.mediationManager?.onPause()
        ad.destroy()
    }
}
