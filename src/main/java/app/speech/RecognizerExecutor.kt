package app.speech

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * The worker the Tencent sessions share (TencentAsrSession's coordinator): vendor work runs on its one thread, in
 * order; [activeCandidate], under [lock], is the session that owns it.
 */
internal class RecognizerExecutor {
    val lock = Any()
    @Volatile var closed = false
    var activeCandidate: Any? = null
    val workerThread = AtomicReference<Thread>()
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread({ workerThread.set(Thread.currentThread()); runnable.run() }, "TencentAsrCoordinator").apply { isDaemon = true }
    }

    /** Queues [block] for the session [candidate]; null when the coordinator refuses it. */
    fun submit(candidate: Any, block: () -> Any?): VendorTask? =
        if (closed) null else try {
            VendorTask(executor.submit<Any?> { block() })
        } catch (e: RejectedExecutionException) {
            null
        }
}

/** A task queued on a [RecognizerExecutor]. */
internal class VendorTask(private val future: Future<Any?>) {
    /** Waits for the task until [deadline] (System.nanoTime). */
    fun awaitResult(deadline: Long): TaskOutcome = try {
        TaskCompleted(future.get(maxOf(0L, deadline - System.nanoTime()), TimeUnit.NANOSECONDS))
    } catch (e: TimeoutException) {
        TaskTimedOut
    } catch (e: ExecutionException) {
        TaskFailed(e.cause ?: e)
    } catch (e: CancellationException) {
        TaskRejected
    } catch (e: InterruptedException) {
        Thread.currentThread().interrupt()
        TaskTimedOut
    }
}

internal sealed interface TaskOutcome

internal class TaskCompleted(val value: Any?) : TaskOutcome

internal class TaskFailed(val error: Throwable) : TaskOutcome

internal object TaskTimedOut : TaskOutcome

internal object TaskRejected : TaskOutcome

/** How a Tencent session's start ended on the coordinator. */
internal enum class StartResult { STARTED, CANCELLED, FAILED, TIMED_OUT }

/** How a Tencent session's stop ended on the coordinator. */
internal enum class StopResult { STOPPED, FAILED }
