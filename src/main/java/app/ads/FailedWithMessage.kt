/*
 * A load failure that holds only a message, and its toString prints that message.
 */
package app.ads

internal data class FailedWithMessage(val message: String) : LoadOutcome {
    override fun toString(): String = "Failed(message=$message)"
}
