/*
 * Queues engine commands under one lock, starts the engine on the first command after idle or
 * failure, and drains the queue onto a serial worker one batch at a time; the running flag keeps
 * drain from submitting another batch while one is outstanding. Cancellable actions carry an
 * epoch: each new cancellable advances it, dropping waiting cancellables, and a cancellable batch
 * only runs while its epoch still matches. Batch outcomes come back through finishBatch, which
 * fails the runner, posts the result or drops the commands, then drains again. A command that
 * leaves the queue without running gets a CommandNotice through postCallback.
 */
package app.ui3

import com.valmetia.newime.core.ime.ImeAction
import com.valmetia.newime.core.ime.ImeActionResult
import reporting.StateReport
import scheduling.IdleTask
import worker.SerialWorker
import java.util.concurrent.CancellationException
import java.util.concurrent.RejectedExecutionException

/**
 * Serializes IME engine commands onto a single worker and tracks the engine's
 * lifecycle state (idle, starting, ready, failed, closed).
 */
class CommandEngineRunner(
    val startAction: () -> Unit,
    val resumeAction: () -> Unit,
    val resetAction: (Any?) -> Any?,
    val inputCodeRunner: (List<ImeAction.InputCode>) -> ImeActionResult?,
    val stopAction: () -> Unit,
    val postCallback: (() -> Unit) -> Unit,
    val onStateChanged: (PopupUpdateLambda) -> Unit,
    val onRunningCancelled: () -> Unit,
    val actionRunner: (ImeAction, () -> Unit) -> ImeActionResult?,
    val commandFilter: (Any?) -> Any?,
    val onIdle: () -> Unit,
    val onReady: () -> Unit,
) : AutoCloseable {

    /**
     * Bumped when close, enqueue or start changes the state; failure reports carry its current
     * value.
     */
    var stateGeneration = 0L
    /**
     * True from the moment drain hands a batch or idle task to the executor until finishBatch
     * clears it.
     */
    var running = false
    /**
     * Advanced by cancelPendingCancellable; a cancellable command is stamped with the value
     * current when it was queued.
     */
    var commandEpoch = 0L
    /**
     * Epoch of the batch in flight, or null when none; non-null is what makes a new cancellable
     * call onRunningCancelled.
     */
    var runningEpoch: Long? = null
    /**
     * Pre-incremented in enqueue, so the first queued command gets sequence 1.
     */
    var nextSequence = 0L
    var idlePending = false
    /**
     * Bumped by cancelIdle and close; drain passes the current value to the IdleTask it submits.
     */
    var idleGeneration = 0L

    /**
     * Guards every mutable field above and pendingCommands.
     */
    val lock = Any()

    val executor = SerialWorker(postCallback, 2)

    /**
     * Capped at 64 entries by enqueue.
     */
    val pendingCommands = ArrayDeque<QueuedCommand>()

    var state: PopupUpdateLambda = IdleState

    /**
     * Returns early on a second call; the state callback and the drained commands' notices go out
     * only after the lock is released.
     */
    override fun close() {
        val drained: List<QueuedCommand>
        synchronized(lock) {
            if (state == ClosedState) {
                return
            }
            state = ClosedState
            stateGeneration += 1
            idlePending = false
            idleGeneration += 1
            drained = pendingCommands.toMutableList()
            pendingCommands.clear()
            cancelPendingCancellable()
            executor.submit(EngineTask(this, 1))
            executor.close()
        }
        onStateChanged(ClosedState)
        dispatchAll(drained)
    }

    fun cancelIdle() {
        synchronized(lock) {
            idlePending = false
            idleGeneration += 1
        }
    }

    /** Posts a notice for every command that is dropped without being run. */
    fun dispatchAll(commands: List<QueuedCommand>) {
        for (command in commands) {
            val notice = CommandNotice(command, 0)
            postCallback(notice)
        }
    }

    /**
     * Returns false when closed, when the queue is still full after cancellation, or when
     * initialization could not be submitted.
     */
    fun enqueue(command: QueuedCommand): Boolean {
        var startNeeded = false
        var drainNeeded = false
        synchronized(lock) {
            if (state == ClosedState) {
                return false
            }
            var queued = command
            // A new cancellable action supersedes the cancellable ones still waiting.
            if (queued.action is ImeAction.Cancellable) {
                cancelPendingCancellable()
                queued = queued.copy(epoch = commandEpoch)
            }
            // Checked after cancellation, so dropped cancellables free room; if 64 remain, the new
            // command is refused even though waiting cancellables were already dropped.
            if (pendingCommands.size >= 64) {
                return false
            }
            pendingCommands.addLast(queued.copy(sequence = ++nextSequence))
            queued.onEnqueued()
            // Idle or Failed starts the engine after the lock is released; Ready drains only if
            // nothing is running; Starting just leaves the command queued.
            when (state) {
                IdleState, is FailedState -> {
                    state = StartingState
                    stateGeneration += 1
                    drainNeeded = false
                    startNeeded = true
                }
                ReadyState -> drainNeeded = !running
                StartingState -> drainNeeded = false
                ClosedState -> return false
            }
        }
        if (startNeeded) {
            onStateChanged(StartingState)
            return initialize()
        }
        if (drainNeeded) {
            drain()
        }
        return true
    }

    /**
     * Does nothing unless the state is Idle or Failed.
     */
    fun start() {
        synchronized(lock) {
            when (state) {
                IdleState, is FailedState -> {}
                StartingState, ReadyState -> return
                ClosedState -> return
            }
            state = StartingState
            stateGeneration += 1
        }
        onStateChanged(StartingState)
        initialize()
    }

    /**
     * Expects a non-empty batch; only input-code batches hold more than one command, so other
     * actions run just the first.
     */
    fun runBatch(commands: ArrayList<QueuedCommand>): ImeActionResult? {
        val first = commands.first()
        val action = first.action
        if (action is ImeAction.InputCode) {
            return inputCodeRunner(commands.map { it.action as ImeAction.InputCode })
        }
        if (action is ImeAction.Cancellable) {
            if (isStillCurrent(first)) {
                try {
                    return actionRunner(action, CommandBatchTask(1, this, first))
                } catch (e: CancellationException) {
                    return null
                }
            }
            return null
        }
        return first.execute()
    }

    /**
     * Moves to Failed and drops both the given commands and everything still queued; once closed,
     * it only posts notices.
     */
    fun failWith(error: RejectedExecutionException, commands: List<QueuedCommand>) {
        val dropped: List<QueuedCommand>
        val failed: FailedState
        val generation: Long
        synchronized(lock) {
            if (state == ClosedState) {
                dispatchAll(commands)
                return
            }
            dropped = commands + pendingCommands.toMutableList()
            pendingCommands.clear()
            idlePending = false
            failed = FailedState(error)
            state = failed
            generation = stateGeneration
        }
        postCallback(StateReport(this, failed, generation, 4))
        dispatchAll(dropped)
    }

    fun finishBatch(
        commands: List<QueuedCommand>,
        result: Result<ImeActionResult?>,
        startedAt: Long,
        finishedAt: Long,
    ) {
        synchronized(lock) {
            // Cleared before anything else so the drain call at the end can submit the next batch.
            running = false
            runningEpoch = null
            if (state == ClosedState) {
                dispatchAll(commands)
                return
            }
            val error = result.exceptionOrNull()
            if (error != null) {
                val dropped = commands + pendingCommands.toMutableList()
                pendingCommands.clear()
                idlePending = false
                val failed = FailedState(error)
                state = failed
                val generation = stateGeneration
                postCallback(StateReport(this, failed, generation, 4))
                dispatchAll(dropped)
            } else {
                val value = result.getOrThrow()
                // A null result means nothing to deliver, so the commands are reported as dropped.
                if (value == null) {
                    dispatchAll(commands)
                } else {
                    postCallback(BatchResultDelivery(this, commands, startedAt, finishedAt, value, 1))
                }
            }
        }
        // Only proceeds when the state is still Ready; after a failure it returns at once.
        drain()
    }

    /** Starts a new epoch and drops every queued cancellable command. Called with [lock] held. */
    fun cancelPendingCancellable() {
        commandEpoch += 1
        val cancelled = pendingCommands.filter { it.action is ImeAction.Cancellable }
        pendingCommands.removeAll { it.action is ImeAction.Cancellable }
        if (runningEpoch != null) {
            onRunningCancelled()
        }
        dispatchAll(cancelled)
    }

    fun isStillCurrent(command: QueuedCommand): Boolean {
        val current: Boolean
        synchronized(lock) {
            current = state != ClosedState && command.epoch == commandEpoch
        }
        // isStillValid is called outside the lock.
        return current && command.isStillValid()
    }

    fun drain() {
        var rejected: List<QueuedCommand> = emptyList()
        synchronized(lock) {
            if (state != ReadyState || running) {
                return
            }
            if (pendingCommands.isEmpty()) {
                // The idle task runs only when the queue is empty and idle work was requested; a
                // refused submit just clears the request.
                if (idlePending) {
                    val generation = idleGeneration
                    running = true
                    if (!executor.submit(IdleTask(this, generation, 4))) {
                        running = false
                        idlePending = false
                    }
                }
                return
            }
            val batch = arrayListOf(pendingCommands.removeFirst())
            // Consecutive input codes are run together as one batch.
            if (batch.first().action is ImeAction.InputCode) {
                while (true) {
                    val next = pendingCommands.firstOrNull()
                    if (next?.action !is ImeAction.InputCode) {
                        break
                    }
                    batch.add(pendingCommands.removeFirst())
                }
            }
            running = true
            runningEpoch = batch.first().epoch
            if (!executor.submit(CommandBatchTask(0, this, batch))) {
                running = false
                runningEpoch = null
                rejected = batch
            }
        }
        // A refused batch is handed to failWith, which drops it together with the rest of the
        // queue.
        if (rejected.isNotEmpty()) {
            failWith(RejectedExecutionException("IME engine runner rejected command"), rejected)
        }
    }

    fun initialize(): Boolean {
        val submitted: Boolean
        synchronized(lock) {
            if (state == ClosedState) {
                return false
            }
            submitted = executor.submit(EngineTask(this, 0))
        }
        // A refused initialization moves the runner to Failed and drops any queued commands.
        if (!submitted) {
            failWith(RejectedExecutionException("IME engine runner rejected initialization"), emptyList())
        }
        return submitted
    }
}
