package com.valmetia.newime.app

import androidx.lifecycle.ViewModel
import pay.OrderHolder

/** Tracks the pending payment callback and dispatches it once the payment returns. */
internal class PaymentReturnTracker(
    private val store: OrderHolder,
    private val onResult: (String) -> Unit,
) : ViewModel() {
    private var callbackId: String? = null
    private var callbackActive = false
    private var completing = false
    private var deferred = false
    private var dispatched = false

    constructor() : this(OrderHolder(), {})

    @Synchronized
    fun currentCallbackId(): String? = if (callbackActive) callbackId else null

    @Synchronized
    fun complete(callbackId: String) {
        // Ids that are stale, or that arrive while no callback is active, are ignored.
        if (currentCallbackId() == callbackId) {
            completing = true
            // While deferred, only completing is set, and dispatch and reset wait.
            if (!deferred) {
                dispatched = true
                // The id is read before the reset below clears it.
                currentCallbackId()?.let(onResult)
                this.callbackId = null
                callbackActive = false
                completing = false
            }
        }
    }
}
