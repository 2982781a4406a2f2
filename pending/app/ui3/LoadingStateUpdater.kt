package app.ui3

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class LoadingStateUpdater(
    private val onTrue: () -> Unit,
    private val onFalse: () -> Unit,
    private val loadingState: IdleLauncher,
    private val precondition: () -> Unit,
    private val action: () -> Unit
) {
    suspend fun run() {
        try {
            val completed = withContext(G3.w0_2.a) {
                singleTime(precondition, action)
            }
            // Throws if cancelled during the context switch, so neither callback runs.
            currentCoroutineContext().ensureActive()
            if (completed) onTrue() else onFalse()
        } finally {
            // Reset on success, failure and cancellation alike.
            loadingState.isRunning.value = false
        }
    }

    /**
     * Never returns false; an exception from either lambda propagates instead.
     */
    private fun singleTime(precondition: () -> Unit, action: () -> Unit): Boolean {
        precondition()
        action()
        return true
    }
}
