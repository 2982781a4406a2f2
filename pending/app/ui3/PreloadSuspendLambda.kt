/*
 * Runs a one-argument suspend lambda that refreshes the application's storage repository in the
 * Preload phase. After the refresh, it reports whether that repository still holds no event. State
 * 0 starts the refresh with this object as the continuation, and state 1 handles resumption. Both
 * paths end at the same eventFlow check, which returns a Boolean.
 */
package app.ui3

import image.cache.PreloadPhase
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class PreloadSuspendLambda(
    private val application: ValmetiaNewApplication,
    completion: Continuation<Any?>?,
) : SuspendLambda(1, completion), (Continuation<Unit>) -> Any? {
    /**
     * Resume point: 0 before the refresh starts, 1 after it; any other value throws.
     */
    private var state = 0
    override fun create(completion: Continuation<*>): Continuation<Unit> = PreloadSuspendLambda(application, completion as Continuation<Any?>)
    override fun invoke(p1: Continuation<Unit>): Any? = (create(p1) as PreloadSuspendLambda).invokeSuspend(Unit)
    override fun invokeSuspend(result: Any?): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        val currentState = state
        val app = application
        // The lazy holder is fetched on every entry, including resumption, and its value is read
        // only inside the branches.
        val storage = app.storageLazy
        when (currentState) {
            0 -> {
                throwIfFailed(result)
                val repository = storage.value
                val phase = PreloadPhase.Preload
                state = 1
                // If refresh suspends, resumption re-enters with state 1; the refresh result
                // itself is never used.
                val outcome = repository.refresh(phase, false, this)
                if (outcome == coroutineSuspended) {
                    return coroutineSuspended
                }
            }

            // Rethrows a failure delivered on resumption; otherwise execution falls through to the
            // shared check below.
            1 -> throwIfFailed(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val repository = storage.value
        val isEmpty = repository.eventFlow.value == null
        // Returns true when eventFlow has no value after the refresh, for example when the refresh
        // emitted nothing, and false otherwise.
        return isEmpty
    }
}
