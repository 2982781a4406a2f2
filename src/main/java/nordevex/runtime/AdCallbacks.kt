package nordevex.runtime

import app.ads.AdClientCallbackEnvelope
import app.ads.AdEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Where the ad manager reports its events: a direct hook and a flow that keeps the latest 64.
 */
class AdCallbacks {
    val flow = MutableSharedFlow<AdEvent>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** The shown ads' callbacks, for the controller to hand back to the manager one at a time. */
    val sdkEvents = MutableSharedFlow<AdClientCallbackEnvelope>(extraBufferCapacity = 64)

    val events: SharedFlow<AdClientCallbackEnvelope> get() = sdkEvents

    @Volatile
    var listener: ((AdEvent) -> Unit)? = null

    fun onEvent(event: AdEvent) {
        listener?.invoke(event)
    }
}
