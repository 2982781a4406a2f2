/*
 * Calls ensureSessionSafely and returns the ErrorResult's message, or null for any other result.
 */
package app.remote

class CoroutineCallWrapper(private val service: AuthRepository) {

    suspend operator fun invoke(): String? {
        val result = service.ensureSessionSafely()
        if (result is ErrorResult) {
            return result.message
        }
        return null
    }
}
