package app.speech

import app.controller.IndexedCallback
import app.core.IndexedFunction

/**
 * The voice-recognition coordinator of one configuration: its vendor lanes' [catalog] and at most one
 * session at a time (the slot is reserved while the engine is built); engines are driven on
 * [dispatcher]. [clock] stamps the sessions it starts.
 */
internal class ActiveSession2(
    val catalog: IndexedFunction,
    val dispatcher: MainThreadExecutor,
    val callbackExecutor: MainThreadExecutor,
    val clock: IndexedCallback,
) : AutoCloseable {
    val lock = Any()
    var shutDown = false
    var activeSlot: Any? = null
    var nextId = 0L

    fun availableProviders(): Set<InputMode2> = catalog.availableProviders()

    fun releaseSlot(slot: Any) {
        synchronized(lock) { if (activeSlot === slot) activeSlot = null }
    }

    /** Ends the session's recording; its engine settles the last sentence and then ends the session. */
    fun stopSession(session: ActiveSession) {
        session.worker.post(false, CoordinatorTask(this, session, 1))
    }

    /** Ends the running session at once, telling its listener [error]; with [shutDown] nothing starts after it. */
    fun cancel(shutDown: Boolean, error: ErrorResult) {
        val active = synchronized(lock) {
            this.shutDown = this.shutDown || shutDown
            activeSlot.also { activeSlot = null }
        }
        when (active) {
            is PendingSlot -> active.cancelled = true
            is ActiveSession -> {
                callbackExecutor.post { active.sink.onResult(error) }
                active.worker.post(false, CoordinatorTask(this, active, 2))
            }
        }
    }

    override fun close() = cancel(true, ErrorResult("VOICE_SESSION_CLOSED", null, null))
}

/** A session's place with the coordinator while its engine is being built. */
internal class PendingSlot(val id: Long) {
    var cancelled = false
    var stopRequested = false
}

/** A running voice session: its engine, where its events go and the worker its engine runs on. */
internal class ActiveSession(val id: Long, val engine: Any, val sink: FeedbackMode, val worker: DispatcherBinding) {
    var stopRequested = false
}

/** Runs a session's engine calls on the coordinator's dispatcher; [post] with wait returns once the call has run. */
internal class DispatcherBinding(private val executor: MainThreadExecutor) {
    fun post(wait: Boolean, task: () -> Unit) {
        if (!wait) return executor.post(task)
        val done = java.util.concurrent.CountDownLatch(1)
        executor.post { try { task() } finally { done.countDown() } }
        done.await()
    }
}

/** Kind 1 stops the session's recording, kind 2 closes its engine and frees the coordinator's slot. */
internal class CoordinatorTask(val coordinator: ActiveSession2, val session: ActiveSession, val kind: Int) : () -> Unit {
    override fun invoke() {
        val engine = session.engine as RecognizerControl
        if (kind == 1) {
            runCatching { engine.stop() }
            return
        }
        coordinator.releaseSlot(session)
        runCatching { engine.close() }
    }
}
