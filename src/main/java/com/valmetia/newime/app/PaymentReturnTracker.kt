package com.valmetia.newime.app

import androidx.lifecycle.ViewModel
import app.PaymentOutcome
import kotlinx.coroutines.flow.MutableStateFlow
import pay.OrderHolder

/** Tracks the pending payment callback and dispatches it once the payment returns. */
internal class PaymentReturnTracker(
    private val store: OrderHolder,
    private val onResult: (String) -> Unit,
) : ViewModel() {
    var checkoutId: String? = null
    var checkoutActive = false
    var checkoutLaunched = false
    var isResumed = false
    var awaitingReturn = false
    /** The last payment result a callback reported for a checkout. */
    val lastResult = MutableStateFlow<PaymentOutcome?>(null)
    private var completing = false
    private var deferred = false
    private var dispatched = false

    constructor() : this(OrderHolder(), {})

    @Synchronized
    fun currentCheckoutId(): String? = if (checkoutActive) checkoutId else null

    @Synchronized
    fun onDeparture(callbackId: String) {
        // Ids that are stale, or that arrive while no callback is active, are ignored.
        if (currentCheckoutId() == callbackId) {
            completing = true
            // While deferred, only completing is set, and dispatch and reset wait.
            if (!deferred) {
                dispatched = true
                // The id is read before the reset below clears it.
                currentCheckoutId()?.let(onResult)
                this.checkoutId = null
                checkoutActive = false
                completing = false
            }
        }
    }

    /** The payment SDK's own checkout page opened for the current checkout. */
    @Synchronized
    fun onNativeCheckoutStarted(checkoutId: String) {
        if (currentCheckoutId() == checkoutId) {
            checkoutLaunched = true
        }
    }
}
