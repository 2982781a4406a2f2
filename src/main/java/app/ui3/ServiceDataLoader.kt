package app.ui3

import app.remote.AccountType
import app.remote.AiReplyLoader
import com.valmetia.newime.app.ComposeImeService
import image.cache.PreloadPhase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

/** 加载人设列表，并在请求仍有效时写回界面状态 */
internal class ServiceDataLoader(
    private val service: ComposeImeService,
    private val request: AiReplyRequestIdentity,
) {
    /**
     * The request is current while the keyboard's input and reply request are the same and so is the account; a
     * request made before any session also stays current once the loader's own sign-in gives one.
     */
    private fun isSessionCurrent(): Boolean {
        val current = service.replyRequestIdentity()
        return current == request ||
            request.loginType == AccountType.NONE && current.copy(userUid = request.userUid, loginType = AccountType.NONE) == request
    }

    /**
     * The privacy gate is checked before the session, so a closed gate always reports an error,
     * even for a request that is no longer current.
     */
    suspend fun load() {
        try {
            if (!service.settingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent) error("网络服务暂不可用，请重试")
            if (!isSessionCurrent()) return
            val aiReplyRepository = service.aiReplyRepository
            val personas = withContext(aiReplyRepository.dispatcher) {
                AiReplyLoader(
                    aiReplyRepository,
                    PreloadPhase.Visible,
                    ::isSessionCurrent,
                ).load()
            }
            // The session can change while the load runs, so results for a superseded request are
            // dropped.
            if (isSessionCurrent()) {
                service.aiReplyState.value = service.aiReplyState.value.copy(personas = personas, loading = false)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it never shows up as a load failure.
            throw e
        } catch (e: Exception) {
            // Errors reach the UI only for the current session.
            if (isSessionCurrent()) {
                service.aiReplyState.value =
                    service.aiReplyState.value.copy(loading = false, error = "人设加载失败，请重试")
            }
        }
    }
}
