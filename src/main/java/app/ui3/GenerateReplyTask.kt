package app.ui3

import app.remote.PersonaOutdatedException
import com.valmetia.newime.app.ComposeImeService
import java.util.concurrent.CancellationException

/**
 * Writes replies to sourceText in the chosen reply style (a persona's tag code): behind the privacy
 * agreement and the AI trial or membership, ReplyService gives the replies.
 * The result is shown only while requestIdentity is still the service's current request.
 */
internal class GenerateReplyTask(
    private val service: ComposeImeService,
    private val requestIdentity: AiReplyRequestIdentity,
    private val sourceText: String,
    private val replyName: String,
) {
    suspend fun run() {
        val result: Result<List<String>> = try {
            service.authRepository.ensureSession()
            val access = ResultClassifier.resolveAccessState(
                { service.settingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent },
                { service.sessionStorage.getSession() },
                { service.aiTrialRepository.checkTrial() },
            )
            when (access) {
                null -> {
                    // The first commit's ReplyService writes the replies in the chosen persona's tone; the first is the reply.
                    val candidates = service.aiReplyRepository.sendReply(sourceText, replyName,
                        { personas -> service.aiReplyState.value = service.aiReplyState.value.copy(personas = personas) },
                        { service.replyRequestIdentity() == requestIdentity })
                    if (candidates.isEmpty()) Result.failure(IllegalStateException("暂无可用回复，请换个语气试试"))
                    else Result.success(candidates)
                }
                AccessState.PrivacyRequired -> Result.failure(IllegalStateException("请先同意隐私协议"))
                AccessState.MembershipRequired -> Result.failure(IllegalStateException("开通会员后可使用AI帮你回复"))
                else -> Result.failure(IllegalStateException("暂时无法确认使用资格，请稍后再试"))
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (outdated: PersonaOutdatedException) {
            Result.failure(outdated)
        } catch (error: Exception) {
            Result.failure(IllegalStateException("网络异常，请稍后再试"))
        }
        if (service.replyRequestIdentity() != requestIdentity) return
        service.aiReplyState.value = result.fold(
            { service.aiReplyState.value.copy(loading = false, error = null, query = it.first(), isGenerated = true) },
            { service.aiReplyState.value.copy(loading = false, error = it.message) },
        )
    }
}
