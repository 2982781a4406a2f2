/*
 * Runs one recognition session against an Engine and an AudioCapture through a state machine
 * guarded by stateLock: NEW, STARTING, ACTIVE, STOPPING, then TERMINAL, CANCELLED or CLOSED.
 * Engine start, stop and cleanup are queued on engineGate, while recorder calls run on their own
 * daemon threads, so each caller waits against one Deadline and can give up. Every ending path
 * detaches the engine and audio resources into a CleanupWork under stateLock and closes them
 * outside it. cleanUp then closes the engine and counts down the latch that cancel and close wait
 * on, and listener callbacks pass only through deliver.
 */
package app.speech

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * process can succeed at most once per instance, because it requires state NEW and no path sets
 * NEW again.
 */
internal class XunfeiRecognizer(
    internal val vendor: InputMode2,
    internal var engine: Engine?,
    internal val recorder: AudioCapture,
    internal val session: MainThreadExecutor,
    internal val tag: String,
    internal val timeoutMs: Long?,
    internal val engineGate: AsrEngine,
    internal val onEvent: Function<*>,
) : RecognizerControl {
    /**
     * Guards state, listener, engine, audioSource, audioSink, stopLatch, startFailed, accepting
     * and firstError. Engine and recorder methods are called outside it.
     */
    internal val stateLock = Any()
    /**
     * Guards recorderOpened, recorderClosed and disposed, so starting, stopping and releasing the
     * recorder never interleave.
     */
    internal val cleanupLock = ReentrantLock()
    /**
     * Held for the whole of each deliver call; transitionTo takes it briefly to wait out a
     * delivery on another thread.
     */
    internal val deliveryLock = ReentrantLock()

    // Set while the current thread is delivering events, so a transition on that thread
    // does not wait for its own delivery lock.
    internal val reentrantFlag = ThreadLocal<Boolean>()

    /**
     * process sets STARTING, startEngine sets ACTIVE, and stop sets STOPPING. detachForStop sets
     * TERMINAL, and cancel or close set their state from anything but CLOSED, with cancel also
     * skipping CANCELLED.
     */
    internal var state = RecognizerState.NEW
    internal var listener: FeedbackMode? = null
    internal var audioSource: AutoCloseable? = null
    internal var audioSink: AutoCloseable? = null
    /**
     * Counted down by cleanUp once the detached engine is closed. transitionTo reuses it when no
     * engine is left, so a later cancel or close waits on the same cleanup.
     */
    internal var stopLatch: CountDownLatch? = null
    /**
     * Together with recorderClosed, this lets the recording start at most once and stop at most
     * once; disposed marks the recorder as released for good.
     */
    internal var recorderOpened = false
    internal var recorderClosed = false
    internal var disposed = false
    /**
     * Set by startEngine when the start returns non-zero, throws, or an error arrived during it.
     * process reads it to pick its failure message.
     */
    internal var startFailed = false
    /**
     * True only while startEngine is inside the engine's attach and start calls, the only window
     * in which recordErrorIfActive keeps an error.
     */
    internal var accepting = false
    internal var firstError: RecognizerCallback? = null

    internal val engineListener = XunfeiEngineListener(this)

    /**
     * Blocks until both the recorder and the engine have started, or the deadline passes. On
     * success audio starts flowing; otherwise the session is cancelled and a failure is returned.
     */
    override fun process(request: RecognitionRequest, listener: FeedbackMode): Result<Unit> {
        val deadline = Deadline()
        val completion: FutureResult = synchronized(stateLock) {
            // A second process call, or a request for another provider, is refused without
            // changing any state.
            if (state != RecognizerState.NEW || request.provider != vendor) {
                return Result.failure(IllegalStateException("Recognizer is unavailable"))
            }
            state = RecognizerState.STARTING
            this.listener = listener
            val startingEngine = requireNotNull(engine)
            // The engine start is queued before the recorder starts, so both proceed in parallel,
            // and its handle is awaited below.
            engineGate.submit { startEngine(startingEngine, request) }
        }

        // started is false if the recorder thread misses the deadline. An exception from
        // startRecording is rethrown here by awaitTask rather than turned into a failure result.
        val started = awaitTask(runOnDaemonThread(this::startRecorder), deadline)
        // When engineGate.isRunning() reports true, the engine start is not waited for and counts
        // as complete.
        val completed = if (engineGate.isRunning()) true else completion.awaitCompletion(deadline.remainingNanos())
        // If the deadline shows zero remaining nanoseconds, even a fully finished start goes to
        // the teardown below.
        if (started && completed && deadline.remainingNanos() != 0L) {
            val failed = synchronized(stateLock) { startFailed }
            if (!failed) {
                startAudio()
                return Result.success(Unit)
            }
        }

        // The start failed or did not finish in time: tear the session down.
        val work = synchronized(stateLock) {
            this.listener = null
            // Only a session still STARTING or ACTIVE is torn down; one already ended or cancelled
            // elsewhere is left alone.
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
            // The detached resources are closed outside stateLock. The recording is then stopped
            // on a daemon thread without waiting, and the engine is closed on the gate.
            closeQuietly(work.maxWatchdog, work.finalWatchdog)
            runOnDaemonThread(this::closeRecorder)
            engineGate.submit { cleanUp(work) }
        }
        val failed = synchronized(stateLock) { startFailed }
        // startFailed is read again here, so an engine error takes precedence over a timeout when
        // both happened.
        return Result.failure(IllegalStateException(if (failed) "Xunfei start failed" else "Xunfei start timed out"))
    }

    /**
     * Stops an ACTIVE session gracefully: pumping ends, the recording closes, and then the engine
     * is told to stop so it can settle its last result. In any other state this is a no-op.
     */
    override fun stop() {
        val deadline = Deadline()
        val pause = CountDownLatch(1)
        val snapshot = synchronized(stateLock) {
            if (state != RecognizerState.ACTIVE) return
            state = RecognizerState.STOPPING
            val stoppingEngine = requireNotNull(engine)
            val closingSource = audioSource
            audioSource = null
            // stopEngine is queued now but waits on pause, which the recorder thread below counts
            // down even if closing the recorder throws.
            Pair(closingSource, engineGate.submit { stopEngine(stoppingEngine, pause, deadline) })
        }
        // Closing audioSource ends the audio pump before the recorder is stopped, and any close
        // error is ignored.
        snapshot.first?.let { source -> runCatching { source.close() } }
        // The recording is stopped first, so the engine is told to stop once the last audio is in.
        val stopped = awaitTask(runOnDaemonThread { try { closeRecorder() } finally { pause.countDown() } }, deadline)
        val completed = if (engineGate.isRunning()) true else snapshot.second.awaitCompletion(deadline.remainingNanos())
        // On a timeout, the session is ended as TERMINAL with no withheld events and cleaned up
        // without waiting. If detachForStop finds the session already ended, nothing more happens.
        if (!stopped || !completed || deadline.remainingNanos() == 0L) {
            val work = detachForStop(emptyList(), true) ?: return
            engineGate.submit { cleanUp(work) }
            // The timeout result is also delivered from its own daemon thread.
            val delivery = FutureTask({ deliver(listOf(SessionEndEvent(null)), true, work.listener) }, Unit)
            val thread = Thread(delivery, "XunfeiTimeoutDelivery")
            thread.isDaemon = true
            thread.start()
        }
    }

    /**
     * cancel only stops the recording. close also releases the recorder and sets disposed, so
     * startRecorder refuses to run after it.
     */
    override fun cancel() = transitionTo(RecognizerState.CANCELLED, stopRecorder = false, Deadline())

    override fun close() = transitionTo(RecognizerState.CLOSED, stopRecorder = true, Deadline())

    /**
     * Runs on a daemon thread from process. The flags make it a no-op if the recorder was already
     * started, stopped or released, for example after close.
     */
    private fun startRecorder() {
        cleanupLock.withLock {
            if (disposed || recorderOpened || recorderClosed) return
            recorderOpened = true
            synchronized(recorder.lock) {
                recorder.recorder.startRecording()
                recorder.recording = true
            }
        }
    }

    internal fun closeRecorder() = cleanupLock.withLock { closeRecorder2() }

    /**
     * The caller must hold cleanupLock. A stop failure is swallowed and recorderClosed is still
     * set, so the recording is never stopped twice.
     */
    private fun closeRecorder2() {
        if (recorderOpened && !recorderClosed) {
            runCatching {
                synchronized(recorder.lock) {
                    if (recorder.recording) recorder.recorder.stop()
                    recorder.recording = false
                }
            }
            recorderClosed = true
        }
    }

    /**
     * Stops the recording if needed, then releases the recorder once. The disposed check makes
     * repeated calls no-ops, and a close error is swallowed.
     */
    internal fun stopRecorder() {
        cleanupLock.withLock {
            if (disposed) return
            closeRecorder2()
            disposed = true
            runCatching { recorder.close() }
        }
    }

    /**
     * Shared by cancel and close. It detaches the engine and audio resources, stops or releases
     * the recorder, then waits within the deadline for a running delivery and for the engine
     * cleanup.
     */
    private fun transitionTo(target: RecognizerState, stopRecorder: Boolean, deadline: Deadline) {
        val snapshot = synchronized(stateLock) {
            val current = state
            // A repeated close, or a cancel after a cancel, changes nothing and only waits on the
            // cleanup already pending.
            if (current == RecognizerState.CLOSED || current == RecognizerState.CANCELLED && target == RecognizerState.CANCELLED) {
                return@synchronized TerminationSnapshot(null, stopLatch, false)
            }
            // terminal is false only when an earlier end or timed-out stop has already moved the
            // session to TERMINAL.
            val terminal = current != RecognizerState.TERMINAL
            state = target
            listener = null
            val closingEngine = engine
            engine = null
            // With no engine left to close, no new cleanup is queued and the earlier latch is
            // reused. That latch is null if no session ever ended, so nothing is awaited.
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
        snapshot.work?.let { closeQuietly(it.maxWatchdog, it.finalWatchdog) }
        // The recorder thread is awaited only after the engine cleanup is queued, so the two
        // proceed together.
        val stopping = if (snapshot.stopRecorder) runOnDaemonThread { if (stopRecorder) stopRecorder() else closeRecorder() } else null
        snapshot.work?.let { work -> engineGate.submit { cleanUp(work) } }
        if (stopping != null) awaitTask(stopping, deadline)
        // Wait for an in-flight delivery to finish, unless this thread is the one delivering.
        if (reentrantFlag.get() != true) {
            var locked = false
            try {
                // If the delivery outlasts the deadline, tryLock returns false and the method
                // moves on without the lock.
                locked = deliveryLock.tryLock(deadline.remainingNanos(), TimeUnit.NANOSECONDS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            if (locked) deliveryLock.unlock()
        }
        // When engineGate.isRunning() reports true, the cleanup latch is not waited for.
        if (!engineGate.isRunning()) {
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
     * Builds the error code from the vendor name and the number; for XUNFEI_RTASR and -1 it is
     * XUNFEI_RTASR_-1.
     */
    internal fun fail(recorderError: Int, serviceError: String, stopped: Boolean) =
        end(listOf(ErrorResult(vendor.name + "_" + recorderError, null, serviceError)), stopped)

    /** Ends the session with [events] as its last ones: the recorder is released and the engine closed. */
    internal fun end(events: List<MembershipQuery>, stopped: Boolean) {
        // Only the first end takes effect; later calls find the session no longer live and return.
        val work = detachForStop(events, stopped) ?: return
        // Unlike cancel, this releases the recorder for good, and neither step is waited for.
        runOnDaemonThread(this::stopRecorder)
        engineGate.submit { cleanUp(work) }
    }

    /**
     * Moves a STARTING, ACTIVE or STOPPING session to TERMINAL and keeps its listener in the work,
     * so withheld events can still reach it. Any other state returns null.
     */
    private fun detachForStop(withheldTerminals: List<MembershipQuery>, timedOut: Boolean): CleanupWork? {
        val work = synchronized(stateLock) {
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
            CleanupWork(closingEngine, source, sink, listener, withheldTerminals, timedOut, false, latch)
        }
        closeQuietly(work.maxWatchdog, work.finalWatchdog)
        return work
    }

    /**
     * Returns true if the error was taken as a start failure. Later errors in the same window also
     * return true, but only the first is stored.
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

    /**
     * Calls the listener once per event, in order, re-reading state and listener under stateLock
     * before each. The first event with no eligible listener drops the rest.
     */
    internal fun deliver(events: List<Any?>, terminal: Boolean, target: FeedbackMode? = null) {
        try {
            deliveryLock.withLock {
                val reentrant = reentrantFlag.get()
                reentrantFlag.set(true)
                try {
                    for (event in events) {
                        val activeListener = synchronized(stateLock) {
                            when {
                                // With a target, events go only to that exact listener, so a
                                // listener that has since been cleared never receives them.
                                target != null && listener !== target -> null
                                // Terminal events need the TERMINAL state that detachForStop set;
                                // other events need a live state.
                                terminal -> listener.takeIf { state == RecognizerState.TERMINAL }
                                state == RecognizerState.STARTING || state == RecognizerState.ACTIVE || state == RecognizerState.STOPPING -> listener
                                else -> null
                            }
                        } ?: break
                        // Each event must be a MembershipQuery; otherwise the cast throws out of
                        // deliver.
                        activeListener.onResult(event as MembershipQuery)
                    }
                } finally {
                    // Restoring the previous value keeps a nested deliver on the same thread from
                    // clearing the outer call's marker.
                    if (reentrant != null) reentrantFlag.set(reentrant)
                    else reentrantFlag.remove()
                }
            }
        } finally {
            // After terminal events, the listener is dropped if it is still the target, even if
            // delivery threw or stopped early.
            if (terminal) synchronized(stateLock) {
                if (state == RecognizerState.TERMINAL && listener === target) listener = null
            }
        }
    }

    /**
     * On the engine gate: starts the engine for the request. An error the engine reports meanwhile, or
     * a non-zero code, fails the start; otherwise the session is ACTIVE.
     */
    private fun startEngine(startingEngine: Engine, request: RecognitionRequest) {
        // Set before attach, so an error reported during attach already counts against the start.
        synchronized(stateLock) { accepting = true }
        val code = runCatching {
            startingEngine.attach(engineListener)
            startingEngine.startEngine(request, tag)
        }.getOrDefault(-1)
        synchronized(stateLock) {
            accepting = false
            // If process has already torn the session down, this late result is ignored.
            if (state != RecognizerState.STARTING) return
            if (code != 0 || firstError != null) startFailed = true else state = RecognizerState.ACTIVE
        }
    }

    /**
     * Once the recorder and the engine run: a daemon thread writes the recorder's PCM into the engine until it is
     * closed, and a session still running after timeoutMs is stopped.
     */
    private fun startAudio() {
        val pump = synchronized(stateLock) {
            val activeEngine = engine
            if (state != RecognizerState.ACTIVE || activeEngine == null) return
            // With timeoutMs set, stop runs that many milliseconds later through session. The
            // handle is kept as audioSink so teardown closes it.
            audioSink = timeoutMs?.let { session.postDelayed(it) { stop() } }
            AudioPump(recorder, activeEngine, this).also { audioSource = it }
        }
        // Started outside stateLock, but audioSource is already set, so a stop or cancel racing in
        // here still finds and closes the pump.
        pump.start()
    }

    /** On the engine gate, once the recording has stopped (or the deadline passed): the engine settles the last result. */
    private fun stopEngine(stoppingEngine: Engine, recordingStopped: CountDownLatch, deadline: Deadline) {
        try {
            // The wait is capped by the deadline, so the engine is stopped even if closing the
            // recorder hangs.
            recordingStopped.await(deadline.remainingNanos(), TimeUnit.NANOSECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        val code = runCatching { stoppingEngine.stopEngine(StopReason.SOURCE_EVENT) }.getOrDefault(-1)
        // A non-zero or thrown stop ends the session as an error through fail.
        if (code != 0) fail(code, "", true)
    }

    /** On the engine gate: closes the session's engine, hands its last events to its listener and lets waiters go on. */
    private fun cleanUp(work: CleanupWork) {
        try {
            work.bridge?.let { closing ->
                if (work.localAbort) runCatching { closing.stopEngine(StopReason.LOCAL_ABORT) }
                runCatching { closing.close() }
            }
            // Withheld events from end or fail are delivered here on the gate, after the engine is
            // closed.
            if (work.listener != null && work.events.isNotEmpty()) deliver(work.events, true, work.listener)
        } finally {
            // Counted down in finally, so cancel and close stop waiting even if delivery throws.
            work.done.countDown()
        }
    }

    /**
     * Each call starts its own thread. The FutureTask lets callers wait through awaitTask or
     * ignore it, and a daemon thread does not keep the JVM from exiting.
     */
    private fun runOnDaemonThread(action: () -> Unit): FutureTask<*> {
        val task = FutureTask({ action() }, Unit)
        val thread = Thread(task, "XunfeiRecorderLifecycle")
        thread.isDaemon = true
        thread.start()
        return task
    }

    companion object {
        /**
         * Returns true only if the task finished within the deadline. A timeout or interrupt gives
         * false, with the interrupt flag restored, and a failure inside the task is rethrown as
         * its cause.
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
         * Nulls are skipped and close failures swallowed, so one failing resource does not stop
         * the next from closing.
         */
        private fun closeQuietly(vararg resources: AutoCloseable?) {
            for (resource in resources) {
                if (resource != null) runCatching { resource.close() }
            }
        }
    }
}
