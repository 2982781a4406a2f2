/*
 * An AuthResult carrying a failure message, printed as Error(message=...) instead of the data
 * class's default text.
 */
package app.remote

internal data class ErrorResult(
    val message: String
) : AuthResult {
    override fun toString(): String = "Error(message=$message)"
}
