/*
 * Ensures a session first and throws if that failed; only then fetches items through safeCall and
 * returns the unwrapped result.
 */
package app.remote

import app.network.ApiClient
import app.result.unwrap
import app.validation.throwIfFailed

private suspend fun AuthRepository.ensureSessionResult(): Any? {
    val session = ensureSessionSafely()
    session.throwIfFailed()
    return unwrap(ApiClient.safeCall { ApiClient.requireClient().create(ApiService::class.java).fetchItems() })
}
