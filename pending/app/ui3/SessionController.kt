package app.ui3

import feature.mine.ui.ActionReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SessionController(coroutineScope: CoroutineScope, val onOwningWindowChanged: AttemptState, val onActiveChanged: AttemptState, val assertInvariants: ContentLambda, val start: AttemptState, val endSession: AttemptState, val onStateChanged: ContentLambda, val onSessionEnded: AttemptState, val track: ActionReference, val finishWithText: AttemptState) {

    var state: ImeState = ImeState.OFF

    var retryCount: Int = 0

    var activeJob: Job? = null

    var pendingJob: Job? = null

    var handled: Boolean = false

    val scope: CoroutineScope = coroutineScope
    /**
     * With a SupervisorJob, a failing job launched here does not cancel the other jobs in this
     * scope.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(scope.coroutineContext + SupervisorJob())

    fun reset() {
        stop()
        finishWithText.invoke()
        onSessionEnded.invoke()
    }

    fun isActive(): Boolean = state != ImeState.OFF

    /**
     * Does nothing while OFF. Any RuntimeException, including a failed cast or check, ends in
     * reset().
     */
    fun verify() {
        if (!isActive()) {
            return
        }
        try {
            // A false result only stops the session and skips reset().
            if (!(onOwningWindowChanged.invoke() as Boolean)) {
                stop()
                return
            }
            start.invoke()
            // A failed check is caught below and resets the session.
            if (state == ImeState.ACTIVE) {
                check(onActiveChanged.invoke() as Boolean)
            }
        } catch (exception: RuntimeException) {
            reset()
        }
    }

    /**
     * Returns early while OFF, so repeated calls are harmless. The state becomes OFF before
     * listeners run.
     */
    fun stop() {
        if (!isActive()) {
            return
        }
        activeJob?.cancel(null)
        activeJob = null
        state = ImeState.OFF
        onStateChanged.invoke(state)
        try {
            assertInvariants.invoke(false)
            pendingJob = coroutineScope.launch(block = StopJob(this, null))
        } catch (exception: RuntimeException) {
            // A failure here is tracked, not rethrown, and the state stays OFF.
            track.invoke()
        }
    }
}
