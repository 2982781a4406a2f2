/*
 * Maps a selector number to one value or side effect on the given service. Providers and snapshot
 * readers return their result, helper objects are built around the service, actions return Unit,
 * and selectors without a branch return null. Selectors 6, 22 and 25 use finally, so their cleanup
 * or trace closing still happens when their work throws.
 */
package app.ui3

import android.os.Trace
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.dispatch.EditAction
import app.dispatch.HandwritingPauseProfile
import app.dispatch.HandwritingPauseSample
import app.dispatch.InputMethod
import app.dispatch.PauseProfileBuilder
import app.speech.VoiceSessionManager
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.app.ComposeImeService

/**
 * ImeServiceDispatcher's selectors split out of app/ui3/ImeServiceDispatcher.kt: they rest on service
 * members and classes that exist nowhere (VoiceSessionManager.current, ImeWindowHandle, the speech
 * coordinator, AI reply and keyboard member repository providers, PreloadCoordinator, the handwriting
 * timing samples and HandwritingTimingSource, candidateBar, the composer and performEdit, engine reset,
 * modePrepareRequestedAt and ModePreparedRunnable, refreshClipboardSuggestion, inputSessionIdState).
 */
internal object ImeServiceDispatcherSelectors {
    fun invoke(s: ComposeImeService, selector: Int): Any? = when (selector) {
        6 -> {
            try {
                // The lock covers only reading the current session. stop runs outside it, and a
                // null session goes straight to onVoiceSessionClosed.
                val session = synchronized(VoiceSessionManager.lock) {
                    VoiceSessionManager.current
                }
                session?.stop(false, null)
            } finally {
                s.onVoiceSessionClosed()
            }
            Unit
        }
        9 -> ImeWindowHandle(s)
        10 -> s.speechCoordinatorProvider.get()
        11 -> s.statisticsWriteDispatcherProvider.get()
        12 -> s.aiReplyRepositoryProvider.get()
        13 -> s.keyboardMemberRepositoryProvider.get()
        14 -> PreloadCoordinator(s.lifecycleScope, s::canPreloadImeContent, s::preloadImeContent)
        15 -> s.timingSampleBuffer.snapshot()
        17 -> HandwritingTimingSource(s::handwritingPauseMillis, ImeServiceCallback(s, 7))
        18 -> s.candidateBar.state.count
        19 -> {
            s.updateUiState(
                s.uiState.copy(aiTrialStatusMessage = s.getString(R.string.ai_trial_status_unavailable))
            )
            Unit
        }
        21 -> {
            if (s.composer.isActive) {
                s.updateComposition(s.composer.deleteLast())
                s.composer.text
            } else {
                // Returns the composer's remaining text. When no composition is active, it returns
                // the edit's result instead, with null turned into the empty string.
                s.performEdit(EditAction.DeleteBeforeCursorAndRefreshPredictions) ?: ""
            }
        }
        22 -> {
            Trace.beginSection("IME.EngineReset")
            try {
                // This branch's value is whatever reset returns, not Unit as in the other action
                // branches.
                s.engine.reset()
            } finally {
                Trace.endSection()
            }
        }
        25 -> {
            // Read before the work starts, so the runnable posted afterwards carries the request
            // time as it was when preparation began.
            val requestedAt = s.modePrepareRequestedAt
            Trace.beginSection("IME.PrepareCurrentMode")
            try {
                val engine = s.engine
                // A recognizer is created only in handwriting mode, when none exists and the
                // engine has a context. Otherwise preparation does nothing, but the runnable is
                // still posted.
                if (engine.state.inputMethod == InputMethod.Handwriting && engine.handwritingRecognizer == null) {
                    val context = engine.context
                    if (context != null) {
                        engine.handwritingRecognizer = engine.recognizerFactory(context)
                    }
                }
            } finally {
                Trace.endSection()
            }
            s.mainHandler.post(ModePreparedRunnable(requestedAt, s))
            Unit
        }
        27 -> {
            s.refreshClipboardSuggestion(true)
            Unit
        }
        28 -> s.inputSessionIdState.longValue
        else -> null
    }
}
