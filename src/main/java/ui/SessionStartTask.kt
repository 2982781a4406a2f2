package ui

import app.speech.ActiveSession
import app.speech.ActiveSession2
import app.speech.CoordinatorTask
import app.speech.ErrorResult
import app.speech.FeedbackMode
import app.speech.RecognitionRequest
import app.speech.RecognizerControl
import app.speech.SessionEndEvent
import kotlin.jvm.internal.Ref

/**
 * Starts a session's engine on the coordinator's worker and tells the starter how it went: [started]
 * or [failed], [stopped] when the session already ended while starting, [stopNeeded] when a stop was
 * asked for meanwhile. The session's end or error closes its engine and frees the coordinator.
 */
internal class SessionStartTask(
    val coordinator: ActiveSession2,
    val failed: Ref.BooleanRef,
    val started: Ref.BooleanRef,
    val session: ActiveSession,
    val engine: Any,
    val request: RecognitionRequest,
    val stopped: Ref.BooleanRef,
    val stopNeeded: Ref.BooleanRef,
) : () -> Unit {
    override fun invoke() {
        val listener = FeedbackMode { event ->
            if (event is SessionEndEvent || event is ErrorResult) {
                stopped.element = true
                session.worker.post(false, CoordinatorTask(coordinator, session, 2))
            }
            session.sink.onResult(event)
        }
        val outcome = runCatching { (engine as RecognizerControl).process(request, listener) }
        if (outcome.isFailure || (outcome.getOrNull() as? Result<*>)?.isFailure == true) {
            failed.element = true
            session.worker.post(false, CoordinatorTask(coordinator, session, 2))
            return
        }
        started.element = true
        stopNeeded.element = synchronized(coordinator.lock) { session.stopRequested }
    }
}
