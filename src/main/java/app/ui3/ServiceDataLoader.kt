/*
 * Loads the persona list for an AI reply request. It writes the list, or an error message, into
 * the service's reply state only while the request still matches the current session, so results
 * for an old session are dropped.
 */
package app.ui3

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
    suspend fun load() {
        try {
            // error() throws, and the generic catch below turns that into the load-failure message
            // if the session is still current.
            if (!service.settingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent) error("网络服务暂不可用，请重试")
            if (!service.isSessionCurrent(request)) return
            val aiReplyRepository = service.aiReplyRepository
            // Loading runs on the repository's dispatcher. The session is checked again afterwards
            // because it may have changed during the wait.
            val personas = withContext(aiReplyRepository.dispatcher) {
                AiReplyLoader(
                    aiReplyRepository,
                    PreloadPhase.Visible,
                    ImeServiceAction(service, request, 0),
                ).load()
            }
            if (service.isSessionCurrent(request)) {
                service.aiReplyState.value = service.aiReplyState.value.copy(personas = personas, loading = false)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the generic catch below does not turn a cancelled
            // coroutine into an error state.
            throw e
        } catch (e: Exception) {
            if (service.isSessionCurrent(request)) {
                service.aiReplyState.value =
                    service.aiReplyState.value.copy(loading = false, error = "人设加载失败，请重试")
            }
        }
    }
}
