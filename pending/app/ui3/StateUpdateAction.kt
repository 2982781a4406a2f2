/*
 * Runs one step for an AnimationConstants owner, chosen by kind. Kind 0 invokes the owner's work
 * and records the result as the owner's state under its lock. Then, outside the lock, it
 * dispatches a StateChangeNotice carrying that state and generation, fails any drained requests,
 * and schedules the next run only after success. Any other kind runs the owner's cleanup and
 * ignores its failure.
 */
package app.ui3

internal class StateUpdateAction(
    private val owner: AnimationConstants,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val outcome = runCatching { owner.work.invoke().getOrThrow() }
                val failedWork: List<DispatchWork>
                val state: WorkerState
                val generation: Long
                synchronized(owner.lock) {
                    // A closed owner keeps its state, and nothing is notified, failed or
                    // scheduled.
                    if (owner.state == WorkerClosed) return Unit
                    val error = outcome.exceptionOrNull()
                    if (error == null) {
                        failedWork = emptyList()
                        state = WorkerIdle
                    } else {
                        // A failed run drops everything still queued
                        failedWork = owner.pending.toList()
                        owner.pending.clear()
                        owner.running = false
                        state = WorkerFailed(error)
                    }
                    owner.state = state
                    generation = owner.generation
                }
                owner.dispatch.invoke(StateChangeNotice(owner, state, generation, 4))
                owner.failPending(failedWork)
                if (state == WorkerIdle) {
                    owner.scheduleNext()
                }
                return Unit
            }
            else -> {
                runCatching { owner.cleanup.invoke() }
                return Unit
            }
        }
    }
}
