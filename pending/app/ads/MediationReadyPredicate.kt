/*
 * Tests whether a loaded ad's mediation manager reports ready. Kind 0 reads it from a
 * CallbackWrapper and other kinds from an AdSource; a null manager counts as not ready.
 */
package app.ads

import com.adnet.ads.AdSource
import com.adnet.ads.CallbackWrapper

class MediationReadyPredicate(private val kind: Int) : (Any?) -> Boolean {
    companion object {
        val REWARD_CHECK = MediationReadyPredicate(1)
        val FULL_SCREEN_CHECK = MediationReadyPredicate(0)
    }

    override fun invoke(p1: Any?): Boolean {
        return when (kind) {
            0 -> {
                val wrapper = p1 as CallbackWrapper
                wrapper.mediationManager?.isReady() == true
            }
            else -> {
                val source = p1 as AdSource
                source.mediationManager?.isReady() == true
            }
        }
    }
}
