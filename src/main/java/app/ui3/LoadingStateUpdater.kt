/*
 * Runs a precondition and then an action on the launcher's IO dispatcher, and calls onTrue or
 * onFalse back in the caller's context depending on the action's result.
 */
package app.ui3

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class LoadingStateUpdater(
    private val onTrue: () -> Unit,
    private val onFalse: () -> Unit,
    private val loadingState: IdleLauncher,
    private val precondition: () -> Unit,
    private val action: () -> Boolean
) {
    suspend fun run() {
        try {
            val completed = withContext(loadingState.ioDispatcher) {
                singleTime(precondition, action)
            }
            // If the coroutine was cancelled during the IO work, this throws so that neither
            // callback runs.
            currentCoroutineContext().ensureActive()
            if (completed) onTrue() else onFalse()
        } finally {
            loadingState.isRunning.value = false
        }
    }

    /**
     * The action's own result; an exception from either lambda propagates instead.
     */
    private fun singleTime(precondition: () -> Unit, action: () -> Boolean): Boolean {
        precondition()
        return action()
    }
}
