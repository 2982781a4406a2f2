/*
 * The untyped fields mean different things depending on which constructor built the object. One
 * form holds a host, a value map, an HTTP client and a request map, and starts enabled with
 * cancelled set. The other holds the IO dispatcher, a thunk, a lock object and a RequestGate.
 * runOnDispatcher runs a LockedInvokeCoroutine on dispatcher. On cancellation it clears job under
 * lock before cancelling that job.
 */
package nordevex.runtime

import app.coroutines.scope.CoroutineBuilders
import app.coroutines.scope.CoroutineContextHolder
import app.coroutines.sync.RequestGate
import app.dispatch.DispatchingThunk
import app.nordevex.FeatureHttpClient
import app.keyboard.ui.KeySoundPlayer
import app.keyboard.ui.LockedInvokeCoroutine
import app.ui2.DispatchingFunction2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers

class SuspendingRunner {
    var job: Any? = null

    // Holds the API host in the NordeVex form and the coroutine dispatcher otherwise.
    val dispatcher: Any
    val lock: Any
    val handler: Any
    val requests: Any
    val enabled: Boolean
    var cancelled = false

    /**
     * Used for NordeVex. It stores the host, values and HTTP client in the untyped fields.
     */
    constructor(
        apiKey: String,
        apiHost: String,
        httpClient: FeatureHttpClient,
        values: Map<*, *>,
        function: DispatchingFunction2,
    ) {
        dispatcher = apiHost
        lock = values
        handler = httpClient
        requests = HashMap<Any, Any>()
        enabled = true
        cancelled = true
    }

    constructor(enabled: Boolean, thunk: DispatchingThunk) {
        this.enabled = enabled
        dispatcher = Dispatchers.IO
        handler = thunk
        lock = Any()
        requests = RequestGate()
    }

    suspend fun runOnDispatcher() {
        // A disabled runner returns at once and never touches dispatcher.
        if (!enabled) return
        try {
            CoroutineBuilders.withDispatcher(
                dispatcher as CoroutineContextHolder,
                LockedInvokeCoroutine(this, null),
            )
        } catch (error: CancellationException) {
            var active: KeySoundPlayer? = null
            // Setting cancelled and taking and clearing job happen together under lock; cancel is
            // then called outside the lock.
            synchronized(lock) {
                cancelled = true
                active = job as KeySoundPlayer?
                job = null
            }
            active?.cancel()
            // Rethrowing passes the cancellation on to the caller instead of swallowing it.
            throw error
        }
    }
}
