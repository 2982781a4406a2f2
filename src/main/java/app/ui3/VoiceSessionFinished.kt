package app.ui3

import app.speech.AudioState
import com.valmetia.newime.app.ComposeImeService

/** Hands the outcome of voice session [sessionId]'s start to the service. */
internal class VoiceSessionFinished(val sessionId: Long, val service: ComposeImeService) : (Any?) -> Unit {
    override fun invoke(result: Any?) = ComposeImeService.reportVoiceResult(service, sessionId, result as AudioState)
}
