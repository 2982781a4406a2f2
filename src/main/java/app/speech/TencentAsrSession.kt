/*
 * Runs one speech-recognition session on a coordinator shared by all sessions, which lets only one
 * session's candidate token own it at a time. process claims the coordinator, loads the vendor
 * client class, and waits for a start task on the coordinator worker; stop, cancel and close
 * submit further tasks or a release. Results and errors reach the listener through a private
 * single-thread executor, and pendingChunks counts deliveries not yet finished. One ReentrantLock
 * guards every flag, and its condition is signalled when deliveries drain or the candidate is
 * freed, so shutdown paths can wait on it until a two-second deadline.
 */
package app.speech

import com.tencent.aai.AAIClient
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import tencent.AsrHandle

class TencentAsrSession(
    private val owner: FeedbackTimer,
) : RecognizerControl {
    private val sessionCoordinator: RecognizerExecutor = sharedCoordinator
    /**
     * This only loads the vendor class by name; any throw sends process down failAfter.
     */
    private val startAction: () -> Unit = { Class.forName("com.tencent.aai.AAIClient") }
    private val provider: InputMode2 = InputMode2.TENCENT_ASR

    companion object {
        private val sharedCoordinator = RecognizerExecutor()
        /**
         * Set on the delivery thread while a chunk is delivered, so calls made from inside the
         * listener can be recognised and skip blocking waits.
         */
        private val currentSession = ThreadLocal<TencentAsrSession>()
        private val sessionIds = AtomicLong()

        fun startFailure(): Result<Unit> = Result.failure(IllegalStateException("Tencent recognition start failed"))

        /**
         * Marks the session failed first so no further deliveries or start checks succeed, then
         * schedules the client release, then waits up to the deadline for queued deliveries and
         * for the release.
         */
        fun TencentAsrSession.failAfter(deadline: Long): Result<Unit> {
            markFailed()
            releaseOnWorker()
            awaitStopped(deadline)
            awaitStarted(deadline)
            return startFailure()
        }

        /**
         * Each chunk is counted and queued in one locked step, so awaitStopped cannot see zero
         * while a delivery is about to be queued; chunks arriving after cancel or close are
         * dropped.
         */
        fun submitChunks(session: TencentAsrSession, chunks: List<MembershipQuery>) {
            chunks.forEach { chunk ->
                session.lock.withLock {
                    if (!session.cancelled && !session.closeRequested) {
                        session.pendingChunks += 1
                        session.enqueue(chunk)
                    }
                }
            }
        }

        /**
         * Only the first call delivers its error, because it sets closeRequested; the start and
         * stop flags are set only while the session is still STARTING, and the release is
         * scheduled outside the lock.
         */
        fun TencentAsrSession.failWith(
            error: MembershipQuery,
            markStart: Boolean = true,
            markStop: Boolean = true,
        ) {
            val shouldRelease = lock.withLock {
                if (cancelled || closeRequested) return@withLock false
                closeRequested = true
                if (markStart && state == RecognizerState.STARTING) startRequested = true
                if (markStop && state == RecognizerState.STARTING) stopRequested = true
                pendingChunks++
                enqueue(error)
                true
            }
            if (shouldRelease) releaseOnWorker()
        }
    }

    private val lock = ReentrantLock()
    private val stateChanged = lock.newCondition()
    private val worker = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "TencentAsrSession") }
    /**
     * Identity token stored as the coordinator's active candidate; comparisons use === so only
     * this session can clear its own claim.
     */
    private val candidate = Any()
    private var state = RecognizerState.NEW
    private var cancelled = false
    private var closeRequested = false
    private var candidateHeld = false
    private var releaseScheduled = false
    private var stopPending = false
    private var startRequested = false
    private var stopRequested = false
    private var stopDelivered = false
    private var startCancelled = false
    private var cancelDelivered = false
    private var releaseFinished = false
    private var pendingChunks = 0
    /**
     * Read at delivery time, so clearing it makes deliveries that are already queued do nothing.
     */
    private var continuation: FeedbackMode? = null
    private var clientHandle: AsrHandle? = null
    private var clientReleased = false
    private val loader = AsrHandle(this)

    /**
     * Has no effect before process has run or after an earlier cancel; shutdown still runs queued
     * deliveries but rejects new ones.
     */
    override fun cancel() {
        val deadline = deadline()
        val shouldFinish = lock.withLock {
            if (state == RecognizerState.NEW || cancelled) return@withLock false
            cancelled = true
            state = RecognizerState.CANCELLED
            continuation = null
            true
        }
        if (!shouldFinish) return
        worker.shutdown()
        val scheduleCancel = lock.withLock {
            // The release is scheduled here rather than through releaseOnWorker so startCancelled
            // is set in the same locked step.
            if (!candidateHeld || releaseScheduled) return@withLock false
            startCancelled = true
            releaseScheduled = true
            true
        }
        if (scheduleCancel && sessionCoordinator.submit(candidate) { releaseOnVendorWorker() } == null) returnCandidate()
        // When called from the listener or the coordinator thread, the method returns right after
        // scheduling, because the waits below depend on those threads making progress.
        if (isOnVendorThread()) return
        awaitStopped(deadline)
        awaitStarted(deadline)
    }

    /**
     * Unlike cancel, this also runs from NEW, where candidateHeld is false and releaseOnWorker
     * does nothing; a second close returns at once.
     */
    override fun close() {
        val deadline = deadline()
        val shouldFinish = lock.withLock {
            if (state == RecognizerState.CLOSED) return@withLock false
            cancelled = true
            state = RecognizerState.CLOSED
            continuation = null
            true
        }
        if (!shouldFinish) return
        worker.shutdown()
        releaseOnWorker()
        if (isOnVendorThread()) return
        awaitStopped(deadline)
        awaitStarted(deadline)
    }

    /**
     * Only the first call, made from NEW, can start; the listener is stored before the coordinator
     * is claimed.
     */
    override fun process(request: RecognitionRequest, listener: FeedbackMode): Result<Unit> {
        if (request.provider != provider) return Result.failure(IllegalArgumentException("Voice provider mismatch"))
        val deadline = deadline()
        val shouldStart = lock.withLock {
            if (state != RecognizerState.NEW) return@withLock null
            state = RecognizerState.STARTING
            continuation = listener
            // Only one session at a time may own the shared vendor coordinator.
            val claimed = synchronized(sessionCoordinator.lock) {
                if (!sessionCoordinator.closed && sessionCoordinator.activeCandidate == null) {
                    sessionCoordinator.activeCandidate = candidate
                    true
                } else {
                    false
                }
            }
            if (claimed) {
                candidateHeld = true
            } else {
                cancelled = true
                state = RecognizerState.FAILED
                continuation = null
                stateChanged.signalAll()
            }
            claimed
        }
        // null means the session had already left NEW, so the worker is left alone; false means
        // another session holds the coordinator.
        if (shouldStart != true) {
            if (shouldStart == false) worker.shutdown()
            return startFailure()
        }
        val startResult = runCatching { startAction() }
        if (startResult.exceptionOrNull() != null) return failAfter(deadline)
        // Re-checked after loading the class, because cancel or close may have run on another
        // thread meanwhile.
        val started = lock.withLock {
            state == RecognizerState.STARTING && candidateHeld && !cancelled && !closeRequested
        }
        if (!started) return startFailure()
        // The task reports TIMED_OUT if the deadline passed or the session left STARTING before it
        // ran, and FAILED if no client handle has been set.
        val task = sessionCoordinator.submit(candidate) {
            val handle = lock.withLock { clientHandle }
            when {
                !isStartPending(deadline) -> StartResult.TIMED_OUT
                handle == null -> StartResult.FAILED
                else -> StartResult.STARTED
            }
        }
        // The coordinator did not accept the task, so this session clears its own claim directly
        // before failing.
        if (task == null) {
            synchronized(sessionCoordinator.lock) {
                if (sessionCoordinator.activeCandidate === candidate) sessionCoordinator.activeCandidate = null
            }
            lock.withLock { candidateHeld = false }
            markFailed()
            return startFailure()
        }
        // Only STARTED succeeds; a timed-out wait, a failed or rejected task, and a FAILED or
        // TIMED_OUT result all go through failAfter.
        return when (val outcome = task.awaitResult(deadline)) {
            is TaskCompleted -> when (outcome.value as StartResult) {
                StartResult.STARTED -> Result.success(Unit)
                // Here queued deliveries are drained before the session is marked failed and the
                // client released.
                StartResult.CANCELLED -> {
                    awaitStopped(deadline)
                    markFailed()
                    releaseOnWorker()
                    awaitStarted(deadline)
                    startFailure()
                }
                StartResult.FAILED, StartResult.TIMED_OUT -> failAfter(deadline)
            }
            is TaskFailed, TaskTimedOut, TaskRejected -> failAfter(deadline)
        }
    }

    override fun stop() {
        val deadline = deadline()
        val shouldFinish = lock.withLock {
            // stop is ignored before start, after failure, cancel or close, and on a repeat call.
            if (state == RecognizerState.NEW || state == RecognizerState.FAILED || cancelled || closeRequested || stopPending) return@withLock false
            stopPending = true
            true
        }
        if (!shouldFinish) return
        val result = sessionCoordinator.submit(candidate) {
            // The stop task reports FAILED when no client handle exists.
            if (lock.withLock { clientHandle } == null) StopResult.FAILED else StopResult.STOPPED
        } ?: run {
            // The coordinator refused the stop task, so an error result is delivered and the
            // client is released without waiting.
            failWith(
                ErrorResult("TENCENT_STOP_FAILED", "\u817e\u8baf\u8bed\u97f3\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002", null),
                markStart = false,
                markStop = false,
            )
            // releaseScheduled makes this a no-op when failWith has already scheduled the release.
            releaseOnWorker()
            return
        }
        // On the coordinator worker, waiting for its own queued task would block forever.
        if (sessionCoordinator.workerThread.get() === Thread.currentThread()) return
        when (val outcome = result.awaitResult(deadline)) {
            is TaskCompleted -> {
                if (outcome.value == StopResult.FAILED) {
                    awaitStopped(deadline)
                    awaitStarted(deadline)
                    return
                }
                // A successful stop waits for the drain and release only if a close began
                // meanwhile.
                val closing = lock.withLock { closeRequested }
                if (closing) {
                    awaitStopped(deadline)
                    awaitStarted(deadline)
                }
            }
            is TaskFailed -> {
                failWith(
                    ErrorResult("TENCENT_STOP_FAILED", "\u817e\u8baf\u8bed\u97f3\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002", null),
                    markStart = false,
                    markStop = false,
                )
                releaseOnWorker()
                awaitStopped(deadline)
                awaitStarted(deadline)
            }
            TaskTimedOut, TaskRejected -> {
                // A timed-out wait and a rejected task are both reported as TENCENT_STOP_TIMEOUT.
                failWith(
                    ErrorResult("TENCENT_STOP_TIMEOUT", "\u817e\u8baf\u8bed\u97f3\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002", null),
                    markStart = false,
                    markStop = false,
                )
                releaseOnWorker()
                awaitStopped(deadline)
                awaitStarted(deadline)
            }
        }
    }

    /**
     * Schedules the release at most once, and only while this session holds the coordinator.
     */
    private fun releaseOnWorker() {
        val schedule = lock.withLock {
            if (!candidateHeld || releaseScheduled) return@withLock false
            releaseScheduled = true
            true
        }
        if (!schedule) return
        if (sessionCoordinator.submit(candidate, ::releaseOnVendorWorker) == null) returnCandidate()
    }

    // The coordinator refused the release task, so no release can run on it. Ownership is
    // returned directly.
    private fun returnCandidate() {
        synchronized(sessionCoordinator.lock) {
            if (sessionCoordinator.activeCandidate === candidate) sessionCoordinator.activeCandidate = null
        }
        lock.withLock {
            candidateHeld = false
            stateChanged.signalAll()
        }
    }

    /**
     * Runs its body at most once, guarded by clientReleased.
     */
    private fun releaseOnVendorWorker() {
        val handle = lock.withLock {
            if (clientReleased) return
            clientReleased = true
            clientHandle
        }
        // With no handle, nothing needs releasing, so ownership is returned; if the vendor release
        // throws, the claim stays set but releaseFinished still ends the waits.
        var complete = handle == null
        handle?.let {
            runCatching { (it.target as AAIClient).release() }.onSuccess { complete = true }
        }
        if (complete) {
            synchronized(sessionCoordinator.lock) {
                if (sessionCoordinator.activeCandidate === candidate) sessionCoordinator.activeCandidate = null
            }
        }
        lock.withLock {
                releaseFinished = true
                if (complete) candidateHeld = false
                stateChanged.signalAll()
            }
    }

    /**
     * 2_000 ms is 2,000,000,000 ns after the current System.nanoTime value.
     */
    private fun deadline(): Long = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(2_000)

    // Waiting on the coordinator worker or on this session's event thread would deadlock.
    private fun isOnVendorThread(): Boolean =
        sessionCoordinator.workerThread.get() === Thread.currentThread() || currentSession.get() === this

    /**
     * Checked on the coordinator worker when the start task runs; any of the four conditions
     * failing yields TIMED_OUT.
     */
    private fun isStartPending(deadline: Long): Boolean = lock.withLock {
        System.nanoTime() < deadline && state == RecognizerState.STARTING && !cancelled && !closeRequested
    }

    /**
     * The listener is fetched under the lock at delivery time; the count is lowered in finally
     * even if the listener throws, and lowered at once if the executor is already shut down.
     */
    private fun enqueue(chunk: MembershipQuery) {
        try {
            worker.execute {
                currentSession.set(this)
                try {
                    lock.withLock { continuation }?.onResult(chunk)
                } finally {
                    currentSession.remove()
                    lock.withLock {
                        pendingChunks--
                        stateChanged.signalAll()
                    }
                }
            }
        } catch (e: RejectedExecutionException) {
            lock.withLock {
                pendingChunks--
                stateChanged.signalAll()
            }
        }
    }

    private fun awaitStarted(deadline: Long) {
        if (isOnVendorThread()) return
        // Returns once the candidate is no longer held or the release task has finished, whichever
        // comes first.
        awaitCondition(deadline) { !candidateHeld || releaseFinished }
    }

    private fun awaitStopped(deadline: Long) {
        if (isOnVendorThread()) return
        awaitCondition(deadline) { pendingChunks == 0 }
    }

    /**
     * Re-checks the condition after each wake-up, and awaitNanos returns the time left, so the
     * total wait never passes the deadline; an interrupt restores the flag and ends the wait
     * early.
     */
    private fun awaitCondition(deadline: Long, condition: () -> Boolean) {
        lock.withLock {
            var remaining = deadline - System.nanoTime()
            while (!condition() && remaining > 0) {
                remaining = try {
                    stateChanged.awaitNanos(remaining)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    return
                }
            }
        }
    }

    /**
     * Clearing continuation and shutting down the worker stops all later deliveries.
     */
    private fun markFailed() {
        lock.withLock {
                state = RecognizerState.FAILED
                cancelled = true
                continuation = null
                stateChanged.signalAll()
            }
        worker.shutdown()
    }
}
