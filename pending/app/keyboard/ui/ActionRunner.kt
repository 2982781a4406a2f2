/*
 * Starts a speech recognition session only while it is still the listening session's current, live
 * entry, and reports the outcome through shared Ref.BooleanRef flags rather than a return value.
 * Every check and update of session state happens under session.lock, and the start call itself
 * runs outside that lock. A failed start cancels the captured session, closes its stop handle,
 * releases it and clears it as the active session. HoldToTalkReleaseAction forwards a release to
 * releaseHoldToTalk, with a final flag chosen by mode.
 */
package app.keyboard.ui

import androidx.compose.runtime.State
import app.speech.ActiveSession2
import app.speech.CallbackAdapter
import app.speech.RecognitionRequest
import app.speech.RecognizerControl
import app.speech.SpeechRecognitionSession
import kotlin.jvm.internal.Ref

internal class ActionRunner constructor(
    private val listeningSession: ActiveSession2,
    private val sessionVersion: Ref.BooleanRef,
    private val pendingListeningSession: Ref.BooleanRef,
    private val delayedCleanupJob: SpeechRecognitionSession,
    private val voiceActionHandler: RecognizerControl,
    private val startRequest: RecognitionRequest,
    private val isInitialized: Ref.BooleanRef,
    private val cleanupDone: Ref.BooleanRef,
) : () -> Unit {
    /**
     * sessionVersion is set to true only when the captured session is stale, here or after
     * starting.
     */
    override fun invoke() {
        val session = listeningSession
        val captured = delayedCleanupJob
        val accepted = synchronized(session.lock) {
            session.activeSession === captured && !captured.isCancelled && !session.isReleased
        }
        if (!accepted) {
            sessionVersion.element = true
            return
        }
        // A start that throws and a start that returns a failed result are both caught as one
        // failure.
        val callResult = runCatching {
            voiceActionHandler.start(
                startRequest, CallbackAdapter(
                    2, session, captured
                )
            ).getOrThrow()
        }
        val startFailed = callResult.isFailure
        // Records whether the start succeeded.
        pendingListeningSession.element = !startFailed
        if (!startFailed) {
            synchronized(session.lock) {
                captured.isStarted = true
                // A stop requested during start takes priority, so abandoned and cleanupDone stay
                // false.
                isInitialized.element = captured.stopRequested
                // The session was replaced or torn down while starting
                val abandoned = !isInitialized.element &&
                    (session.activeSession !== captured || captured.isCancelled || session.isReleased)
                sessionVersion.element = abandoned
                // cleanupDone is set only when the session started cleanly, is still current and
                // asked to finish once started.
                cleanupDone.element = !isInitialized.element && !abandoned && captured.finishWhenStarted
            }
            return
        }
        var stopCallback: AutoCloseable? = null
        // Only the runner whose session is still active cancels it and takes its stop handle, so
        // the handle is claimed at most once.
        val canRelease = synchronized(session.lock) {
            if (session.activeSession !== captured) false else {
                captured.isCancelled = true
                stopCallback = captured.stopHandle
                captured.stopHandle = null
                true
            }
        }
        if (!canRelease) return
        // The handle is closed outside the lock, and any error while closing is ignored so the
        // release still runs.
        runCatching { stopCallback?.close() }
        session.releaseSession(captured)
        synchronized(session.lock) {
            // Another session may have become active during the release, so only the captured one
            // is cleared.
            if (session.activeSession === captured) session.activeSession = null
        }
    }
}

internal class HoldToTalkReleaseAction(
    private val handledRef: Ref.BooleanRef,
    private val holderRef: kotlin.jvm.internal.G,
    private val pressedState: State<*>,
    private val onRelease: () -> Unit,
    private val dragState: State<*>,
    private val cancelState: State<*>,
    private val lockState: State<*>,
    private val hintState: State<*>,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        // Mode 0 passes false as the last argument, and any other mode passes true.
        when (mode) {
            0 -> releaseHoldToTalk(
                handledRef, holderRef, pressedState, onRelease, dragState,
                cancelState, lockState, hintState, false
            )
            else -> releaseHoldToTalk(
                handledRef, holderRef, pressedState, onRelease, dragState,
                cancelState, lockState, hintState, true
            )
        }
    }
}
