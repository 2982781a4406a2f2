/*
 * Runs one keyed step under the runner's mutex, passing ordinary exceptions to the runner,
 * rethrowing cancellation and removing the key from the pending set in every case.
 */
package app.ui3

import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.cancellation.CancellationException

class TimedLockJob(
    private val runner: KeyedStepRunner,
    private val key: Long,
) {
    suspend operator fun invoke() {
        val pendingKeys = runner.pendingKeys
        try {
            runner.mutex.withLock {
                runner.step(key)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            runner.onFailure(e)
        } finally {
            pendingKeys.remove(key)
        }
    }
}
