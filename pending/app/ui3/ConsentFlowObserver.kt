/*
 * A callable that moves a shared offer state to Offering when it is Ready and offers are enabled,
 * otherwise to Consumed, and returns true unless an offer is now showing.
 */
package app.ui3

import androidx.compose.runtime.MutableState

internal class ConsentFlowObserver(
    private val isLocked: Boolean,
    private val isHidden: Boolean,
    private val offerEnabled: Boolean,
    private val offerState: MutableState<OfferState>
) : () -> Boolean {
    override fun invoke(): Boolean {
        if (isLocked || isHidden) return false
        // A locked or hidden call has already returned false without touching the state, and a
        // second call after Offering turns it into Consumed and returns true.
        offerState.value = if (offerState.value == OfferState.Ready && offerEnabled) OfferState.Offering else OfferState.Consumed
        return offerState.value != OfferState.Offering
    }
}
