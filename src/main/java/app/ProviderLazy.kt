package app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Runs a suspending task in the scope on demand, one run at a time: trigger() starts a run unless
 * one is active, submit() starts one with a command. state holds the last result.
 */
class ProviderLazy<T>(
    private val scope: CoroutineScope,
    private val task: suspend () -> T,
) {
    private val mutableState = MutableStateFlow<T?>(null)
    val state: StateFlow<T?> = mutableState
    private var job: Job? = null
    @Volatile
    var lastCommand: Any? = null

    @Synchronized
    fun trigger() {
        if (job?.isActive == true) return
        job = scope.launch {
            mutableState.value = task()
        }
    }

    fun submit(command: Any?) {
        lastCommand = command
        trigger()
    }
}
