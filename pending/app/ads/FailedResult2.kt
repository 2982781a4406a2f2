/*
 * Failed ad load outcome that carries a message and prints as Failed(message=...).
 */
package app.ads

data class FailedResult2(val message: String) : AdLoadOutcome {
    override fun toString(): String = "Failed(message=$message)"
}
