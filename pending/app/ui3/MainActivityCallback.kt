/*
 * Acts as one callback function whose behavior is fixed by the integer type given at construction.
 * Type 0 reads text aloud, 1 clears a matching pending callback from the screen state, 2 applies a
 * payment result, and any other value forwards WeChat payment results. Each branch casts data to
 * the type it expects, so a mismatched payload throws ClassCastException.
 */
package app.ui3

import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.core.utils.wechat.WeChatManager
import pay.PayResult
import speech.FeedbackType
import speech.SpeechIntent

/**
 * Callbacks handed out by [MainActivity]; [type] selects which one runs.
 */
class MainActivityCallback(
    private val activity: MainActivity,
    private val type: Int,
) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        when (type) {
            0 -> {
                val text = data as String
                activity.speechCoordinator.request(SpeechIntent(FeedbackType.MANUAL_READING, text), null)
            }

            1 -> {
                val callbackId = data as String
                val state = activity.currentScreenState()
                // The state is written back even when the id does not match; in that case the same
                // state is passed unchanged.
                activity.updateScreenState(
                    if (state.matchesCallback(callbackId)) state.copy(pendingCallbackId = null) else state
                )
            }

            2 -> {
                val result = data as PayResult
                val tracker = activity.paymentReturnTracker()
                val callbackId = result.callbackId
                val callbackState = result.callbackState
                // Under the tracker's lock, the return-tracking flags are reset only when the
                // result's id equals the tracker's pending id, but the store is updated for every
                // id, and the store's answer decides whether the screen is refreshed below.
                val changed = synchronized(tracker) {
                    if (tracker.pendingCallbackId == callbackId) {
                        tracker.pendingCallbackId = null
                        tracker.awaitingReturn = false
                        tracker.returnHandled = false
                    }
                    tracker.callbackStore.update(callbackId, callbackState)
                }
                activity.deliverPaymentCallback(PaymentCallbackSignal(result.callbackId, result.callbackState))
                if (changed) {
                    val id = result.callbackId
                    if (activity.currentScreenState().pendingCallbackId == id) {
                        var state = activity.currentScreenState()
                        val mode = activity.resolveResultMode(id, false)
                        // A KEEP_OPEN mode already on screen is kept; any other mode is replaced
                        // by the freshly resolved one.
                        if (id == state.pendingCallbackId && state.resultMode != PaymentResultMode.KEEP_OPEN) {
                            state = state.copy(resultMode = mode)
                        }
                        // Rendering runs only when the copy really differs, so an unchanged mode
                        // causes no redraw.
                        if (state != activity.currentScreenState()) {
                            activity.updateScreenState(state)
                            activity.renderPaymentState(false)
                        }
                    }
                }
            }

            else -> {
                val result = data as WeChatManager.Result
                // WeChat results that are not payments are dropped.
                if (result.isPay) {
                    val signal = PaymentCallbackSignal(result.callbackId, result.callbackState)
                    activity.deliverPaymentCallback(signal)
                }
            }
        }
    }
}
