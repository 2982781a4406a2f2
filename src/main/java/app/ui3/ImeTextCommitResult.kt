/*
 * Holds whether text was committed and optional text to broadcast.
 */
package app.ui3

internal data class ImeTextCommitResult(
    val committed: Boolean,
    val broadcastText: String?,
)
