/*
 * Runs a holder's load action once and records the outcome in its state flow: Ready after success,
 * Failed after any exception.
 */
package app.ui3

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

internal suspend fun loadPageSuspend(holder: PageStateHolder) {
    try {
        holder.loadAction()
        @Suppress("UNCHECKED_CAST")
        (holder.pending as MutableStateFlow<Boolean>).value = true
        holder.state.value = PageState.Ready
    } catch (cause: CancellationException) {
        // Cancellation also marks the page Failed, but it is rethrown so the coroutine ends
        // cancelled and onError is never called for it.
        holder.state.value = PageState.Failed
        throw cause
    } catch (cause: Exception) {
        holder.state.value = PageState.Failed
        holder.onError(cause)
    }
}
