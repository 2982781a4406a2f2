/*
 * Runs onTimeout on the owner's IO dispatcher and calls onSuccess, back on the caller's context,
 * only if it returned true. Any exception other than cancellation counts as false, and
 * cancellation propagates.
 */
package app.ui3

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

internal class TimedConditionRunner(
    private val owner: IdleLauncher,
    private val onSuccess: () -> Unit,
    private val onTimeout: () -> Boolean,
) {
    suspend fun run(): Boolean {
        val completed = try {
            withContext(owner.ioDispatcher) {
                onTimeout()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            false
        }

        if (completed) {
            onSuccess()
        }
        return completed
    }
}
