/*
 * Confirms a payment order's outcome once the user is back, then updates the activity's payment
 * state, pending-order store and membership, and shows a toast. It runs a time-bounded
 * confirmation check first. After each step that may suspend, it checks again that the activity is
 * resumed, still owns the order, and that the pending store still holds the same session; if any
 * check fails it returns silently. Only a confirmed or terminal result clears the pending order,
 * and only the caller that clears it goes on to record the callback and start the result sync.
 */
package app.ui3

import android.widget.Toast
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.PaymentReturnTracker
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

suspend fun paymentConfirmCoroutine(
    action: ReplaceMode,
    replaceSession: G3.A0?,
    scope: AppThemeColors,
    activity: MainActivity,
    orderRef: Ref.ObjectRef<PaymentOrder>,
    pendingCallback: PaidVipSnapshot?,
    application: ValmetiaNewApplication,
    callbackId: String
) {
    // In Replace mode the earlier session is cancelled before the completion runner is started.
    if (action == ReplaceMode.Replace) {
        replaceSession?.cancel(null)
    }
    scope.runCompletion(ReplaceCompletionRunner(action, replaceSession, null))
    val tuning = activity.getSyncRuntime().getNordeVexConfig().runtimeTuning
    var status: ResultMarker?
    var message: String? = null
    // Success requires runWithTimeout to yield exactly true; false, null or a timeout leave status
    // null. A thrown exception keeps its message, so the outcome later becomes a retry prompt
    // instead of the not-yet-confirmed text.
    try {
        status = if (SyncUtils.runWithTimeout(
                tuning.timeoutMillis,
                AlipayIntentAction(3, activity, orderRef),
                scope,
                LoginCheckJob(activity, orderRef, null)
            ) == true
        ) {
            PaymentSucceeded
        } else {
            null
        }
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of counting as a failed
        // confirmation.
        throw error
    } catch (error: Exception) {
        message = error.message
        status = null
    }
    // Nothing is shown when the screen is no longer resumed, another payment owner holds the
    // order, or the pending store now refers to a different session.
    if (!activity.isResumed() || !orderRef.element.isOwnedBy(activity.getPaymentOwner()) || !SyncUtils.matchesSession(
            orderRef.element,
            activity.getPendingPaymentStore().current()
        )
    ) {
        return
    }
    // Purchase sync starts only for a confirmed success that has a callback to deliver. Membership
    // sync is queued only when this order is the activity's current callback and
    // needsMembershipSync says it is required.
    if (status == PaymentSucceeded && pendingCallback != null) {
        application.startPurchaseSync(orderRef.element.toSigningRequest(), pendingCallback, scope)
        if (activity.getCallbackId() == orderRef.element.toSigningRequest() && SyncUtils.needsMembershipSync(
                orderRef.element,
                activity.getMembership().accountState.current()
            )
        ) {
            scope.runCompletion(PendingMembershipSync(activity, orderRef, null))
        }
    }
    // The state may have changed while suspended, so it is checked again.
    if (!activity.isResumed() || !orderRef.element.isOwnedBy(activity.getPaymentOwner())) {
        return
    }
    val pendingOrder = activity.getPendingPaymentStore().current()
    if (!SyncUtils.matchesSession(orderRef.element, pendingOrder)) {
        return
    }
    // A success that still needs membership sync is reported as processing, so the pending order
    // is kept. Otherwise a terminal callback state stored on the pending order wins over one
    // resolved from the pending return result.
    val result = if (status == PaymentSucceeded && SyncUtils.needsMembershipSync(
            orderRef.element,
            activity.getMembership().accountState.current()
        )
    ) {
        ProcessingMessage("会员权益同步中")
    } else {
        val callbackState = pendingOrder?.terminalCallbackState
            ?: SyncUtils.resolveCallbackState(orderRef.element, activity.pendingReturnResult)
        // Branch order matters. A confirmed success beats a cancelled callback, and an exception
        // message only counts when there is no terminal callback state.
        when {
            status == PaymentSucceeded -> PaymentSucceeded
            callbackState == CallbackState.Cancelled -> PaymentCancelled
            callbackState == CallbackState.Failed -> FailedState()
            message != null -> ProcessingMessage("支付结果确认失败，请稍后重试")
            else -> ProcessingMessage("支付结果尚未确认")
        }
    }
    val resultText = when {
        // The contract-signing pay option gets its own success text.
        result == PaymentSucceeded && orderRef.element.payOption == "WECHAT_ENTRUST_APP_SIGN" -> "签约成功"
        result == PaymentSucceeded -> "支付成功"
        result == PaymentCancelled -> "支付已取消"
        result is FailedState -> activity.getSyncRuntime().getNordeVexConfig().getCopy("member.paymentFailed")
        else -> activity.getSyncRuntime().getNordeVexConfig().getCopy("member.paymentProcessing")
    }
    // Processing results return here without clearing the pending store. If this order is the
    // current callback, the state revision is bumped with KEEP_OPEN so the flow continues on
    // resume.
    if (result is ProcessingMessage) {
        if (activity.getCallbackId() == orderRef.element.toSigningRequest()) {
            activity.setPaymentState(
                activity.getPaymentState().let {
                    it.copy(
                        revision = it.revision + 1L,
                        paymentReturn = true,
                        nextResume = ResumeMode.CONTINUE,
                        nativeReturnId = callbackId,
                        nativePresentation = NativePresentation.KEEP_OPEN,
                        departingWeChatId = null
                    )
                }
            )
            activity.setPendingPayment(null)
            // Once the time since startMark reaches confirmationTimeout, callbackId is remembered
            // and a long timeout toast replaces the short status toast.
            if (scope.startMark.elapsedNow() >= SyncUtils.confirmationTimeout) {
                activity.lastCallbackId = callbackId
                Toast.makeText(activity, R.string.payment_confirmation_timeout, 1).show()
            } else {
                Toast.makeText(activity, resultText, 0).show()
            }
        }
        return
    }
    val pendingStore = activity.getPendingPaymentStore()
    val orderKey = orderRef.element.toSigningRequest()
    // The check and the clear run under one lock, so at most one caller can clear this order. If
    // the store holds a different order or was already cleared, nothing more happens.
    val sessionCleared = synchronized(pendingStore.lock) {
        pendingStore.current()?.toSigningRequest() == orderKey && pendingStore.clearPending()
    }
    if (!sessionCleared) {
        return
    }
    activity.pendingReturnResult = null
    // sameCallback holds when the order is the activity's current callback or the payment state
    // claims this callbackId.
    val sameCallback =
        activity.getCallbackId() == orderRef.element.toSigningRequest() || activity.getPaymentState()
            .ownsCallback(callbackId)
    if (result == PaymentSucceeded) {
        val tracker: PaymentReturnTracker = activity.getPaymentReturnTracker()
        // Locks are taken tracker first, then slot. An existing record from a different callback
        // is kept; a Success record is written only into an empty slot or one with the same id.
        synchronized(tracker) {
            val slot = tracker.lastReturn
            synchronized(slot) {
                val record = slot.value as CallbackRecord?
                if (record == null || record.callbackId == callbackId) {
                    slot.value = CallbackRecord(callbackId, CallbackState.Success)
                }
            }
        }
        activity.setPaymentState(
            if (sameCallback) {
                activity.getPaymentState().let {
                    it.copy(
                        revision = it.revision + 1L,
                        paymentReturn = true,
                        nextResume = ResumeMode.CONTINUE,
                        nativeReturnId = callbackId,
                        nativePresentation = NativePresentation.CLOSE,
                        departingWeChatId = null
                    )
                }
            } else {
                activity.getPaymentState().let {
                    when (callbackId) {
                        it.departingWeChatId -> it.copy(departingWeChatId = null)
                        it.nativeReturnId -> it.copy(nativePresentation = NativePresentation.CLOSE)
                        else -> it
                    }
                }
            }
        )
    } else {
        // Cancelled and failed results cancel any purchase job started for this order.
        application.getPurchaseJobFor(orderRef.element.toSigningRequest())?.cancel(null)
    }
    activity.setPendingPayment(null)
    Toast.makeText(activity, resultText, 0).show()
    if (sameCallback && result == PaymentSucceeded) {
        activity.refreshMembership(true)
    }
    scope.runCompletion(PaymentResultSync(activity, orderRef, null))
    // Ownership is checked again after the result sync is launched and before the guest counter
    // can change.
    if (!orderRef.element.isOwnedBy(activity.getPaymentOwner())) {
        return
    }
    val membership = activity.getMembership().accountState.current()
    // The guest counter grows only when both the raw status and the final result are success, for
    // the current callback, on an active guest account.
    if (sameCallback && status == PaymentSucceeded && result == PaymentSucceeded &&
        membership.kind == AccountKind.GUEST && membership.isActive()
    ) {
        activity.guestPaymentCount.longValue = activity.guestPaymentCount.longValue + 1L
    }
}
