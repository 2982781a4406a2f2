package app.remote

/**
 * AuthRepository's answer: AuthSuccess with its value (a ClientSession, or Unit), or ErrorResult
 * with a message to show.
 */
sealed interface AuthResult

data class AuthSuccess(val value: Any?) : AuthResult

/**
 * The value of an AuthSuccess; an ErrorResult is thrown with its message.
 */
fun AuthResult.getOrThrow(): Any? = when (this) {
    is AuthSuccess -> value
    is ErrorResult -> throw ApiErrorException(message)
}
