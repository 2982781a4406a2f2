package app.remote

/**
 * AuthRepository's answer: AuthSuccess with its value (a ClientSession, or Unit), or ErrorResult
 * with a message to show.
 */
sealed interface AuthResult

data class AuthSuccess(val value: Any?) : AuthResult

