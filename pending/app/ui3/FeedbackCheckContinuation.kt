/*
 * Records an IME feedback intent after the voice-ready job finishes, unless input went inactive,
 * the session changed or AI suggestions are disallowed.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService
import speech.FeedbackType
import speech.SpeechIntent

internal suspend fun ComposeImeService.checkFeedback(requestId: Long, feedbackText: String) {
    startVoiceReadyJob()?.join()
    if (!isInputActive()) return
    if (!inputViewActive || requestId != inputSessionId) return
    if (!canShowAiSuggestion()) return
    analyticsRecorder.record(SpeechIntent(FeedbackType.IME_FEEDBACK, feedbackText), null)
}
