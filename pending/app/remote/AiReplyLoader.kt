package app.remote

import app.util.ConfigUtils
import java.util.concurrent.CancellationException

internal class AiReplyLoader(
    private val owner: ReplyService,
    private val scope: PreloadPhase,
    private val sessionCheck: () -> Boolean,
) {
    suspend fun load(): List<Int> {
        // An existing runtime whose state is no longer active ends this session.
        val runtimeState = owner.runtime?.state?.value
        // && binds tighter than ||. This cancels when a runtime exists but is inactive, or
        // whenever sessionCheck fails, even with no runtime.
        if (runtimeState != null && !runtimeState.active || !sessionCheck()) {
            throw CancellationException("AI reply session changed")
        }
        owner.personaCache.beginLoad()
        val auth = owner.authRepository
        // Sign-in happens only for NONE sessions. When a runtime exists, it runs inside that
        // runtime's session.
        if (auth.sessionManager.currentSession().loginType ==
            AccountType.NONE
        ) {
            val runtime = owner.runtime
            if (runtime == null) {
                auth.signIn().getOrThrow()
            } else {
                runtime.runInSession(scope, block = { owner.authRepository.signIn().getOrThrow() })
            }
        }
        ConfigUtils.checkSession(sessionCheck)
        // The key is taken before the persona load, so a session switch during the load cancels
        // instead of returning another session's personas.
        val marker = owner.sessionKey()
        owner.personaCache.load(scope)
        if (marker != owner.sessionKey() || !sessionCheck()) {
            throw CancellationException("AI reply session changed")
        }
        return owner.getCachedPersonas()
            ?: throw ApiErrorException(owner.personaCache.error.value ?: "人设加载失败，请重试", null, null, null)
    }
}
