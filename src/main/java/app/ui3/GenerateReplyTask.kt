package app.ui3

import app.network.Success
import app.network.ValmetiaNetwork
import app.remote.ChatScriptApi
import app.remote.ReplySearchRequest
import app.remote.ReplySearchResponse
import com.valmetia.newime.app.ComposeImeService
import java.util.concurrent.CancellationException

/**
 * Writes replies to sourceText in the chosen reply style (a chat tag's id): behind the privacy
 * agreement and the AI trial or membership, the server's chat-scripts search gives the replies.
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
                    // The first script the search finds for this text and style is the reply.
                    val token = "Bearer ${service.sessionStorage.getSession().token}"
                    val api = ValmetiaNetwork.requireClient().create(ChatScriptApi::class.java)
                    val response = ValmetiaNetwork.executeRequest {
                        api.searchChatScripts(ReplySearchRequest(sourceText, listOf(replyName)), token)
                    }
                    val candidates = ((response as? Success)?.data as? ReplySearchResponse)?.candidates
                    if (candidates.isNullOrEmpty()) Result.failure(IllegalStateException("暂无可用回复，请换个语气试试"))
                    else Result.success(candidates)
                }
                AccessState.PrivacyRequired -> Result.failure(IllegalStateException("请先同意隐私协议"))
                AccessState.MembershipRequired -> Result.failure(IllegalStateException("开通会员后可使用AI帮你回复"))
                else -> Result.failure(IllegalStateException("暂时无法确认使用资格，请稍后再试"))
            }
        } catch (cause: CancellationException) {
            throw cause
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
