/*
 * Failure state carrying a message; toString prints Failed(...) instead of the class name.
 */
package app.speech

data class FailedResult(val message: String) : AudioState {
    override fun toString(): String = "Failed(message=$message)"
}
