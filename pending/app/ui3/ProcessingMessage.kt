package app.ui3

/**
 * Equality and hashing depend on message alone, as a data class.
 */
data class ProcessingMessage(val message: String) : TaskStatus {
    // The state is shown under its short name "Processing".
    override fun toString(): String = "Processing(message=$message)"
}
