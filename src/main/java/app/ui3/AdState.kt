/*
 * Authorizes and starts one voice recognition session for the input service. It checks that voice
 * input is available and requests a recognition config. It then confirms that the session is still
 * current and that the client session still matches the auth state. Only then does it post a
 * CommandAction, wrapping a VoiceRecognitionStarter and a VoiceSessionFinished callback, to the
 * service's command runner. Failures other than cancellation are reported as a FailedResult, and
 * the finally block clears the service's job and id only while they still belong to this session.
 */
package app.ui3

import android.util.Log
import app.remote.ClientSession
import app.speech.FailedResult
import app.speech.UnavailableResult
import app.speech.ComposableLabel as VoiceKeyboardConfig
import app.ui.VoiceOverlayState
import app.util.SessionChecks
import app.voice.CommandAction
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.CancellationException

internal class AdState(
    private val service: ComposeImeService,
    private val application: ValmetiaNewApplication,
    private val sessionId: Long,
    private val session: ClientSession,
    private val keyboardConfig: VoiceKeyboardConfig,
) {
    suspend fun run() {
        try {
            val failureMessage = service.getString(R.string.voice_input_provider_unavailable)
            if (!application.isVoiceInputAvailable()) {
                ComposeImeService.reportVoiceResult(
                    service,
                    sessionId,
                    UnavailableResult(failureMessage),
                )
                return
            }
            val recognitionConfig = application.requestVoiceRecognitionConfig()
            // The user may have released the key while authorization was pending
            if (!service.voiceSessionGate.isCurrent(sessionId)) return
            if (!SessionChecks.matches(session, service.authRepository.sessionState.value)) {
                val message = service.getString(R.string.ai_trial_status_unavailable)
                service.showVoiceError(sessionId, message)
                return
            }
            val runner = service.voiceCommandRunner
            val startSession = VoiceRecognitionStarter(
                application,
                recognitionConfig,
                keyboardConfig,
                failureMessage,
                sessionId,
                service,
            )
            val onFinished = VoiceSessionFinished(sessionId, service)
            // release runs only when the runner rejects the post. If it then returns true, this
            // session still held the gate, so its timers, active session and request, level and
            // overlay are reset here, because the posted action will not run.
            if (!runner.post(CommandAction(26, startSession, runner, onFinished)) &&
                service.voiceSessionGate.release(sessionId)
            ) {
                service.voiceStartTimers.cancel(sessionId)
                service.voiceStopTimers.cancel(sessionId)
                service.activeVoiceSession = null
                service.activeVoiceRequest = null
                service.setVoiceLevel(0.0f)
                service.updateVoiceOverlay(VoiceOverlayState())
            }
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so the coroutine ends as cancelled instead of being
            // reported as a start failure.
            throw exception
        } catch (exception: Exception) {
            Log.w("VoiceInput", "语音识别会话授权或启动失败", exception)
            ComposeImeService.reportVoiceResult(
                service,
                sessionId,
                FailedResult("语音识别暂时无法启动，请稍后重新按住说话。"),
            )
        } finally {
            if (service.voiceSessionId == sessionId) {
                service.voiceSessionJob = null
                service.voiceSessionId = null
            }
        }
    }
}
