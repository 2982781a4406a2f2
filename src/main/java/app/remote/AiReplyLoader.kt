/*
 * Loads AI reply personas for one session and aborts with CancellationException when sessionCheck
 * reports the session has ended, or when the catalog key changes while the persona cache loads. An
 * account whose login type is NONE first gets a session, either straight from the auth repository
 * or through the runtime's load when a runtime exists. The method then waits for the persona cache
 * and returns the cached personas, or throws ApiErrorException carrying the cache error.
 */
package app.remote

import app.io.closeable.unwrapResult
import image.cache.PreloadPhase
import java.util.concurrent.CancellationException

internal class AiReplyLoader(
    private val owner: ReplyService,
    private val scope: PreloadPhase,
    private val sessionCheck: () -> Boolean,
) {
    suspend fun load(): List<ReplyPersona> {
        // The built runtime keeps no session state of its own: only sessionCheck ends this session.
        if (!sessionCheck()) {
            throw CancellationException("AI reply session changed")
        }
        val auth = owner.authRepository
        if (auth.sessionManager.getSession().loginType ==
            AccountType.NONE
        ) {
            val runtime = owner.runtime
            if (runtime == null) {
                auth.ensureSessionSafely().unwrapResult()
            } else {
                runtime.load(scope, false, owner.catalogKey()) { owner.authRepository.ensureSessionSafely().unwrapResult() }
            }
        }
        sessionCheck.ensureSessionActive()
        // The key is read before joining the cache load, so a catalog switch during the wait is
        // caught by the comparison below.
        val marker = owner.catalogKey()
        owner.personaCache.load().join()
        if (marker != owner.catalogKey() || !sessionCheck()) {
            throw CancellationException("AI reply session changed")
        }
        // A null cache result becomes an error, using the cache's own error message when it has
        // one and a fixed message otherwise.
        return owner.getCachedPersonas()
            ?: throw ApiErrorException(owner.personaCache.error.value ?: "人设加载失败，请重试", null, null, null)
    }
}
