package app.remote

/**
 * SessionManagement's invalidate hook: a request still got 401 after a refresh, so the session
 * that sent [token] is dropped.
 */
class SessionInvalidator(private val service: AuthRepository) {
    suspend operator fun invoke(token: String?) = service.invalidateSession(token)
}
