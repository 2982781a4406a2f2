package feature.mine.ui

import app.remote.AuthRepository

/**
 * SessionManagement's refreshAfterUnauthorized hook: after a 401, refreshes the session that sent
 * [token] and answers whether the request may be retried.
 */
class DispatchFunction(private val service: AuthRepository) {
    suspend operator fun invoke(token: String?): Boolean = service.refreshAfterUnauthorized(token)
}
