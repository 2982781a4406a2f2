/*
 * Casts target to the type its kind expects and applies one change to it, so a target that does
 * not match its kind fails with a ClassCastException only when the action runs. Kinds 4 and 5
 * guard their changes with state checks. The fallback kind computes a retry delay from value and
 * the ad SDK state.
 */
package app.ui2

import app.ads.AdController
import app.ads.AdManagerSnapshot
import ads.AdSdkReady
import androidx.compose.runtime.MutableIntState
import com.valmetia.newime.app.PhotoReadActivity
import kotlinx.coroutines.flow.StateFlow
import shared.ListeningState
import app.ui3.TouchExplorationController


/**
 * ActionLambda2's kinds that rest on classes that exist nowhere (SelectedIndexHolder, f4.p_2, ListeningState,
 * AdSdkReady) or on members no version of their targets has; kinds 1 and 2 are split out to
 * src/main/java/app/ui2/ActionLambda2.kt. Every branch returns Unit except the last, which returns a delay
 * in milliseconds.
 */
class ActionLambda2Rest(
    val target: Any,
    val value: Int,
    val kind: Int
) : () -> Any {
    /**
     * errorCode is not kept. Objects built this way always run kind 3, using value as the id to
     * remove.
     */
    constructor(target: f4.p_2, value: Int, errorCode: f4.b) : this(target, value, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val p = this.target as SelectedIndexHolder
                p.index = this.value
            }
            3 -> {
                val p = this.target as f4.p_2
                val streamId = this.value
                // The removal holds p's monitor, so it runs one at a time with any other block
                // that synchronizes on p.
                synchronized(p) {
                    p.z.remove(streamId)
                }
            }
            4 -> {
                val p = this.target as TouchExplorationController
                val stateHolder = p.stateHolder
                val pendingId = stateHolder.extra as Int?
                val id = this.value
                // An id of 0 clears any pending id; otherwise the ids must match. For example,
                // pending 7 is cleared by 7 or 0 but not by 5.
                if (pendingId != null && (id == pendingId || id == 0)) {
                    stateHolder.extra = null
                    stateHolder.meta = null
                    // The gesture is taken and cleared before delivery, so settings gets it at
                    // most once. It is dropped when the state is not ACTIVE or shouldDeliver
                    // returns false.
                    val gesture = p.committedGesture
                    p.committedGesture = null
                    if (gesture != null &&
                        stateHolder.value as ListeningState == ListeningState.ACTIVE &&
                        p.shouldDeliver.invoke() as Boolean
                    ) {
                        p.settings.invoke(gesture)
                    }
                }
                if (id == 0) {
                    p.cancelPendingCallbacks()
                    if (stateHolder.value as ListeningState == ListeningState.STOPPING) {
                        p.disableService()
                    }
                }
                p.scheduleNextTimeout()
            }
            5 -> {
                val p = this.target as PhotoReadActivity
                if (p.isBusy()) {
                    val progress = p.scrollOffset
                    // Progress only grows and stays within 0..100: at 40, value 150 gives 100,
                    // while value 20 keeps 40.
                    progress.intValue = maxOf(progress.intValue, this.value.coerceIn(0, 100))
                }
            }
            else -> {
                val p = this.target as AdController
                val isReady = (p.stateFlow.flow as StateFlow<AdManagerSnapshot>).value.sdkState == AdSdkReady
                val phaseDelay = if (isReady) 0L else 10000L
                // With value 5 this returns 6000 when the SDK is ready and 16000 otherwise. Value
                // 0 is clamped to 1, giving 1000 here.
                val minuteDelay = this.value.coerceIn(1, 60) * 1000L
                val firstRetryDelay = 1000L
                return minuteDelay + phaseDelay + firstRetryDelay
            }
        }
        return Unit
    }
}
