/*
 * Value pair of candidate text and label, and equality compares both.
 */
package app.dispatch

data class ImeCandidate(
    val text: String,
    val label: String,
)
