package app.ui3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The passthrough reading session (the compatibility route where touches go straight to the app
 * and reading works from its click events). It is OFF, PREPARING or ACTIVE; a failed preparation
 * marks it failed, and the service then falls back to the click route.
 */
class SessionController(
    coroutineScope: CoroutineScope,
    val condition: () -> Boolean,
    val foregroundPackage: () -> String?,
    val onRequested: (Boolean) -> Unit,
    val beforePrepare: () -> Unit,
    val onFailure: () -> Unit,
    val stateListener: (ImeState) -> Unit,
    val onSessionEnded: () -> Unit,
    val disableService: () -> Unit,
    val finishWithText: () -> Unit,
) {

    var state: ImeState = ImeState.OFF

    var retryCount: Int = 0

    var activeJob: Job? = null

    var pendingJob: Job? = null

    var prepareJob: Job? = null

    var failed: Boolean = false

    val scope: CoroutineScope = coroutineScope
    /**
     * With a SupervisorJob, a failing job launched here does not cancel the other jobs in this
     * scope.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(scope.coroutineContext + SupervisorJob())

    fun reset() {
        val wasActive = isActive
        stop()
        finishWithText.invoke()
        if (!wasActive) {
            onSessionEnded.invoke()
        }
    }

    val isActive: Boolean get() = state != ImeState.OFF

    /**
     * Becomes ACTIVE while reading is still allowed and an app is in front; otherwise the attempt
     * fails.
     */
    suspend fun runPreparation() {
        try {
            check(condition() && !foregroundPackage().isNullOrBlank())
            state = ImeState.ACTIVE
            stateListener(state)
        } catch (exception: RuntimeException) {
            abort()
        } finally {
            prepareJob = null
        }
    }

    /** Ends the session as failed, so the service stops preparing it again. */
    fun abort() {
        failed = true
        stop()
        onRequested(false)
        onFailure()
    }

    /**
     * Returns early while OFF, so repeated calls are harmless. The state becomes OFF before
     * listeners run.
     */
    fun stop() {
        if (!isActive) {
            return
        }
        activeJob?.cancel(null)
        activeJob = null
        prepareJob?.cancel(null)
        prepareJob = null
        state = ImeState.OFF
        stateListener.invoke(state)
        pendingJob = coroutineScope.launch { onSessionEnded() }
    }
}
