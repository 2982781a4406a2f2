/*
 * Start result that carries a failure message; equality and hash depend only on that message.
 */
package app.ads

class Failed(val message: String) : StartResult {
    override fun equals(other: Any?) = other is Failed &&
        other.message == message

    override fun hashCode(): Int = message.hashCode()

    override fun toString(): String = "Failed(message=$message)"
}
