/*
 * Takes a job from the connection's invoke only while the runner is not cancelled and holds no
 * job, storing it under the lock. The mutex keeps callers from overlapping across suspension, and
 * the lock guards the cancelled flag and the job field. A failed invoke leaves the job empty, so a
 * later call tries again.
 */
package app.keyboard.ui

import app.dispatch.DispatchingThunk
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import nordevex.runtime.SuspendingRunner
import kotlin.coroutines.coroutineContext

suspend fun SuspendingRunner.runLockedInvoke() {
    val mutex = this.mutex as Mutex
    mutex.lock()
    try {
        var skip = true
        synchronized(this.lock) {
            if (!this.cancelled && this.job == null) {
                skip = false
            }
        }
        if (skip) {
            return
        }

        var b: Closeable2? = null
        try {
            coroutineContext.ensureActive()
            b = (this.connection as DispatchingThunk).invoke() as Closeable2?
            coroutineContext.ensureActive()
            synchronized(this.lock) {
                if (!this.cancelled) {
                    this.job = b
                    b = null
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, unlike other exceptions.
            throw e
        } catch (e: Exception) {
            // a failed invoke leaves the runner without a job
        } finally {
            // a result that was not handed over is closed
            b?.close()
        }
    } finally {
        mutex.unlock()
    }
}
