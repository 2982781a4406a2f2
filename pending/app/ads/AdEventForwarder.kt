/*
 * Launches a loaded ad through the manager under a fresh id from nextAdId: kind 0 wraps a
 * CallbackWrapper in TemplateAd2, and any other kind wraps an AdSource in TemplateAd3.
 */
package app.ads

import com.adnet.ads.AdSource
import com.adnet.ads.CallbackWrapper

class AdEventForwarder(
    private val manager: AdLoader2,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val wrapper = p1 as CallbackWrapper
                val nextId = manager.nextAdId()
                manager.launchAd(TemplateAd2(nextId, wrapper))
            }
            else -> {
                val source = p1 as AdSource
                val nextId = manager.nextAdId()
                manager.launchAd(TemplateAd3(nextId, source))
            }
        }
    }
}
