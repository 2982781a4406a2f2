/*
 * Pairs a candidate's index in the native engine with its text and label.
 */
package app.dispatch

data class NativeImeCandidate(
    val nativeIndex: Int,
    val text: String,
    val label: String,
)
