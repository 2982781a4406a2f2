/*
 * A ChoiceAction holding an error message. Two events are equal, and hash alike, exactly when
 * their message strings are equal.
 */
package app.dispatch

class EngineErrorEvent(val message: String) : ChoiceAction {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EngineErrorEvent) return false

        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        return message.hashCode()
    }

    override fun toString(): String {
        return "EngineError(message=$message)"
    }
}
