/*
 * Launches a LoadingStateUpdater with the given callbacks unless one is already marked running,
 * using the Compose isRunning state as the busy flag.
 */
package app.ui3

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class IdleLauncher(
    private val scope: CoroutineScope,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    val isRunning = mutableStateOf(value = false)

    fun launchIfIdle(
        action: () -> Boolean,
        onTrue: () -> Unit,
        onFalse: () -> Unit,
        precondition: () -> Unit,
    ) {
        // Calls made while isRunning is true are dropped, not queued.
        if (isRunning.value) {
            return
        }
        // The flag is set before the launch, so any call made while the updater starts already
        // finds it running.
        isRunning.value = true
        // UNDISPATCHED runs the updater on the calling thread until its first suspension point.
        scope.launch(
            start = CoroutineStart.UNDISPATCHED,
            block = {
                LoadingStateUpdater(
                    onTrue = onTrue,
                    onFalse = onFalse,
                    loadingState = this@IdleLauncher,
                    precondition = precondition,
                    action = action,
                ).run()
            },
        )
    }
}
