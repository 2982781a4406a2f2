/*
 * Handles three callbacks, chosen by kind. Kinds 0 and 1 wrap a CallbackWrapper in TemplateAd2 or
 * an AdSource in TemplateAd3 under a fresh id, then pass the ad and the pending continuation to
 * AdLoader2.startAd. Any other kind sets the selected flag on a semantics receiver. Owner and
 * target change meaning with kind, so their casts only succeed when the kind matches what was
 * passed in.
 */
package app.ads

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import com.adnet.ads.AdSource
import com.adnet.ads.CallbackWrapper
import kotlinx.coroutines.CancellableContinuation

class AdEventHandler(
    private val kind: Int,
    private val owner: Any,
    private val target: Any
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val wrapper = p1 as CallbackWrapper
                val loader = owner as AdLoader2
                val ad = TemplateAd2(loader.nextAdId(), wrapper)
                AdLoader2.startAd(loader, target as CancellableContinuation<AdLoadOutcome>, ad)
            }
            1 -> {
                val source = p1 as AdSource
                val loader = owner as AdLoader2
                val ad = TemplateAd3(loader.nextAdId(), source)
                AdLoader2.startAd(loader, target as CancellableContinuation<AdLoadOutcome>, ad)
            }
            else -> {
                val receiver = p1 as SemanticsPropertyReceiver
                // Selected is true when owner equals the state's current string, including when
                // both are null; owner "a" with state "a" gives true.
                val value = (target as MutableState<*>).value as String?
                receiver.selected = owner as String? == value
            }
        }
    }
}
