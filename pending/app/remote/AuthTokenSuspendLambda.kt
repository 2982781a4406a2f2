/*
 * Wraps ReplyService's session check as a suspending function that returns the unwrapped result.
 */
package app.remote

import app.ime.util.ImeMath

internal class AuthTokenSuspendLambda(
    private val owner: ReplyService,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val authResult = owner.authRepository.ensureSessionSafely()
        return ImeMath.unwrapResult(authResult)
    }
}
