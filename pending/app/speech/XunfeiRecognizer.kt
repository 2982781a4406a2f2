package app.speech

import app.audio.releaseRecorder
import app.errors.RecognitionErrors
import app.ime.util.AppThemeColors
import app.signals.AwaitLatchAction
import app.tasks.StartTask
import app.work.PauseTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class XunfeiRecognizer(
    internal val vendor: InputMode2,
    internal var engine: Engine?,
    internal val recorder: Recorder,
    internal val session: MainThreadExecutor,
    internal val tag: String,
    internal val timeoutMs: Long?,
    internal val engineGate: AsrEngine,
    internal val onEvent: Function2<*, *, *>,
) : RecognizerControl {
    /**
     * Guards state, listener, engine, audioSource, audioSink, stopLatch, startFailed, accepting
     * and firstError.
     */
    internal val stateLock = Any()
    /**
     * Guards the recorder flags, so the recorder is opened at most once and closed or released at
     * most once.
     */
    internal val cleanupLock = ReentrantLock()
    /**
     * Held while events are posted, so a transition can wait for an in-flight delivery to finish.
     */
    internal val deliveryLock = ReentrantLock()

    // Set while the current thread is delivering events, so a transition on that thread
    // does not wait for its own delivery lock.
    internal val reentrantFlag = ThreadLocal<Boolean>()

    internal var state = RecognizerState.NEW
    internal var listener: CallbackAdapter? = null
    internal var audioSource: AutoCloseable? = null
    internal var audioSink: AutoCloseable? = null
    internal var stopLatch: CountDownLatch? = null
    internal var recorderOpened = false
    internal var recorderClosed = false
    internal var disposed = false
    internal var startFailed = false
    internal var accepting = false
    internal var firstError: RecognizerCallback? = null

    internal val engineListener = AppThemeColors(this, 13)

    /**
     * Only a NEW recognizer whose request names this vendor can start; any other call fails
     * without touching state.
     */
    override fun process(request: RecognitionRequest, listener: CallbackAdapter): Result<Unit> {
        val deadline = Deadline()
        val completion: StartCompletion = synchronized(stateLock) {
            if (state != RecognizerState.NEW || request.provider != vendor) {
                return Result.failure(IllegalStateException("Recognizer is unavailable"))
            }
            state = RecognizerState.STARTING
            this.listener = listener
            val startingEngine = requireNotNull(engine)
            engineGate.submit(StartTask(9, this, startingEngine, request))
        }

        // The recorder start and the engine start share one deadline, so together they never wait
        // past it.
        val started = awaitTask(runOnDaemonThread(this::startRecorder), deadline)
        // The gate's own thread does not wait for the start it just queued on that gate.
        val completed = if (engineGate.isCurrentThread()) true else completion.awaitCompletion(deadline.remainingNanos())
        // A deadline that ran out counts as a timeout even if both steps reported success.
        if (started && completed && deadline.remainingNanos() != 0L) {
            val failed = synchronized(stateLock) { startFailed }
            if (failed) return Result.failure(IllegalStateException("Xunfei start failed"))
            return Result.success(Unit)
        }

        // The start did not finish in time: tear the session down.
        val work = synchronized(stateLock) {
            this.listener = null
            // If another path already moved the state on, that path owns cleanup and nothing more
            // is queued here.
            if (state != RecognizerState.STARTING && state != RecognizerState.ACTIVE) {
                null
            } else {
                state = RecognizerState.CANCELLED
                val latch = CountDownLatch(1)
                stopLatch = latch
                val closingEngine = engine
                engine = null
                val closingSource = audioSource
                audioSource = null
                val closingSink = audioSink
                audioSink = null
                CleanupWork(closingEngine, closingSource, closingSink, null, emptyList(), true, true, latch)
            }
        }
        if (work != null) {
            // Audio is closed on this thread, the recorder on a daemon thread, and the engine
            // through the gate.
            closeQuietly(work.source, work.sink)
            runOnDaemonThread(this::closeRecorder)
            engineGate.submit(CleanupDelivery(this, work, 1))
        }
        return Result.failure(IllegalStateException("Xunfei start timed out"))
    }

    override fun stop() {
        val deadline = Deadline()
        val pause = CountDownLatch(1)
        val snapshot = synchronized(stateLock) {
            // Stop applies only to an ACTIVE session; in any other state it does nothing.
            if (state != RecognizerState.ACTIVE) return
            state = RecognizerState.STOPPING
            val stoppingEngine = requireNotNull(engine)
            val closingSource = audioSource
            audioSource = null
            Pair(closingSource, engineGate.submit(PauseTask(pause, deadline, this, stoppingEngine, 5)))
        }
        // The source is closed outside the lock, and any error from close is ignored.
        snapshot.first?.let { source -> runCatching { source.close() } }
        val stopped = awaitTask(runOnDaemonThread(AwaitLatchAction(10, this, pause)), deadline)
        val completed = if (engineGate.isCurrentThread()) true else snapshot.second.awaitCompletion(deadline.remainingNanos())
        // On timeout the session is detached as TERMINAL; a null result means another path already
        // ended it.
        if (!stopped || !completed || deadline.remainingNanos() == 0L) {
            val work = detachForStop(emptyList(), true) ?: return
            engineGate.submit(CleanupDelivery(this, work, 1))
            // The timeout result is also delivered from its own daemon thread.
            val delivery = FutureTask(DaemonCall(this, "XunfeiTimeoutDelivery", CleanupDelivery(this, work, 0), 0))
            // Delivery runs on its own daemon thread, so stop() returns without waiting for
            // listener code.
            val thread = Thread(delivery, "XunfeiTimeoutDelivery")
            thread.isDaemon = true
            thread.start()
        }
    }

    /**
     * Cancel leaves the recorder as it is; close also stops and releases it.
     */
    override fun cancel() = transitionTo(RecognizerState.CANCELLED, stopRecorder = false, Deadline())

    override fun close() = transitionTo(RecognizerState.CLOSED, stopRecorder = true, Deadline())

    private fun startRecorder() {
        cleanupLock.withLock {
            // A start that arrives after close or release does not reopen the recorder.
            if (disposed || recorderOpened || recorderClosed) return
            recorderOpened = true
        }
    }

    internal fun closeRecorder() = cleanupLock.withLock { closeRecorder2() }

    /**
     * Callers must hold cleanupLock.
     */
    private fun closeRecorder2() {
        if (recorderOpened && !recorderClosed) {
            runCatching {
                synchronized(recorder.lock) {
                    recorder.stopRecording()
                }
            }
            // Marked closed even if stopRecording threw, so it is never retried.
            recorderClosed = true
        }
    }

    /**
     * Runs at most once; after it, startRecorder does nothing.
     */
    internal fun stopRecorder() {
        cleanupLock.withLock {
            if (disposed) return
            closeRecorder2()
            disposed = true
            runCatching { releaseRecorder(recorder) }
        }
    }

    private fun transitionTo(target: RecognizerState, stopRecorder: Boolean, deadline: Deadline) {
        val snapshot = synchronized(stateLock) {
            val current = state
            // CLOSED is final, and a repeated cancel is a no-op. Both still wait on the existing
            // stopLatch.
            if (current == RecognizerState.CLOSED || current == RecognizerState.CANCELLED && target == RecognizerState.CANCELLED) {
                return@synchronized TerminationSnapshot(null, stopLatch, false)
            }
            // True unless a stop or failure already detached the session.
            val terminal = current != RecognizerState.TERMINAL
            state = target
            listener = null
            val closingEngine = engine
            engine = null
            // With no engine left, the current stopLatch is reused, so the caller waits for the
            // cleanup already under way.
            val latch = if (closingEngine != null) CountDownLatch(1) else stopLatch
            if (closingEngine != null) stopLatch = latch
            val work = if (closingEngine != null) {
                val source = audioSource
                audioSource = null
                val sink = audioSink
                audioSink = null
                CleanupWork(closingEngine, source, sink, null, emptyList(), terminal, stopRecorder, requireNotNull(latch))
            } else {
                null
            }
            TerminationSnapshot(work, latch, true)
        }
        snapshot.work?.let { closeQuietly(it.source, it.sink) }
        val stopping = if (snapshot.stopRecorder) runOnDaemonThread(RecorderRelease(stopRecorder, this, 0)) else null
        snapshot.work?.let { work -> engineGate.submit(CleanupDelivery(this, work, 1)) }
        if (stopping != null) awaitTask(stopping, deadline)
        // Wait for an in-flight delivery to finish, unless this thread is the one delivering.
        if (reentrantFlag.get() != true) {
            // tryLock followed by an immediate unlock only waits out the current delivery, within
            // the deadline. An interrupt is re-flagged, not thrown.
            var locked = false
            try {
                locked = deliveryLock.tryLock(deadline.remainingNanos(), TimeUnit.NANOSECONDS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            if (locked) deliveryLock.unlock()
        }
        // The gate's own thread does not wait for cleanup it has queued itself.
        if (!engineGate.isCurrentThread()) {
            val done = snapshot.done
            if (done != null) {
                try {
                    done.await(deadline.remainingNanos(), TimeUnit.NANOSECONDS)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }
        }
    }

    /**
     * The error becomes the terminal event sent to the listener that was current when the session
     * was detached.
     */
    internal fun fail(recorderError: Int, serviceError: String, stopped: Boolean) {
        val work = detachForStop(listOf(RecognitionErrors.create(vendor, recorderError, serviceError)), stopped) ?: return
        runOnDaemonThread(this::stopRecorder)
        engineGate.submit(CleanupDelivery(this, work, 1))
    }

    private fun detachForStop(withheldTerminals: List<RecognitionEvent>, timedOut: Boolean): CleanupWork? {
        val work = synchronized(stateLock) {
            // Only live states can be detached; otherwise null is returned and the caller does
            // nothing.
            if (state != RecognizerState.STARTING && state != RecognizerState.ACTIVE && state != RecognizerState.STOPPING) return null
            state = RecognizerState.TERMINAL
            val latch = CountDownLatch(1)
            stopLatch = latch
            val closingEngine = engine
            engine = null
            val source = audioSource
            audioSource = null
            val sink = audioSink
            audioSink = null
            // The listener is kept in the work item, so terminal events can still reach it after
            // state is TERMINAL.
            CleanupWork(closingEngine, source, sink, listener, withheldTerminals, timedOut, false, latch)
        }
        closeQuietly(work.source, work.sink)
        return work
    }

    /**
     * Keeps only the first error, and only while STARTING or ACTIVE with accepting set. Returns
     * whether it was taken.
     */
    internal fun recordErrorIfActive(recorderError: RecognizerCallback): Boolean = synchronized(stateLock) {
        val current = state
        if ((current == RecognizerState.STARTING || current == RecognizerState.ACTIVE) && accepting) {
            if (firstError == null) firstError = recorderError
            true
        } else {
            false
        }
    }

    internal fun deliver(events: List<RecognitionEvent>, terminal: Boolean, target: CallbackAdapter? = null) {
        try {
            deliveryLock.withLock {
                val reentrant = reentrantFlag.get()
                reentrantFlag.set(true)
                try {
                    for (event in events) {
                        // The listener is re-read for each event, so delivery stops as soon as the
                        // session ends or the listener changes.
                        val activeListener = synchronized(stateLock) {
                            when {
                                target != null && listener !== target -> null
                                terminal -> listener.takeIf { state == RecognizerState.TERMINAL }
                                state == RecognizerState.STARTING || state == RecognizerState.ACTIVE || state == RecognizerState.STOPPING -> listener
                                else -> null
                            }
                        } ?: break
                        activeListener.postEvent(event)
                    }
                } finally {
                    // The previous value is restored so that a nested delivery does not clear the
                    // outer one's flag.
                    if (reentrant != null) reentrantFlag.set(reentrant)
                    else reentrantFlag.remove()
                }
            }
        } finally {
            // After terminal delivery the listener is dropped, but only if it is still the
            // targeted one.
            if (terminal) synchronized(stateLock) {
                if (state == RecognizerState.TERMINAL && listener === target) listener = null
            }
        }
    }

    private fun runOnDaemonThread(action: () -> Unit): FutureTask<*> {
        val task = FutureTask(DaemonCall(this, "XunfeiRecorderLifecycle", action, 0))
        val thread = Thread(task, "XunfeiRecorderLifecycle")
        thread.isDaemon = true
        thread.start()
        return task
    }

    companion object {
        /**
         * Returns false on timeout or interrupt, re-flagging the interrupt. A failure inside the
         * action is rethrown unwrapped.
         */
        private fun awaitTask(task: FutureTask<*>, deadline: Deadline): Boolean {
            try {
                task.get(deadline.remainingNanos(), TimeUnit.NANOSECONDS)
                return true
            } catch (e: TimeoutException) {
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            } catch (error: ExecutionException) {
                throw error.cause ?: error
            }
            return false
        }

        /**
         * Close errors are ignored, so one failing resource does not stop the rest from closing.
         */
        private fun closeQuietly(vararg resources: AutoCloseable?) {
            for (resource in resources) {
                if (resource != null) runCatching { resource.close() }
            }
        }
    }
}
