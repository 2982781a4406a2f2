/*
 * Unavailable state carrying a message; toString prints Unavailable(...) instead of the class
 * name.
 */
package app.speech

data class UnavailableResult(val message: String) : AudioState {
    override fun toString(): String = "Unavailable(message=$message)"
}
