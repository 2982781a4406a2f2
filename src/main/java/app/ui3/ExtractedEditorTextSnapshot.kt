/*
 * Immutable holder for extracted editor text and its offsets.
 */
package app.ui3

internal data class ExtractedEditorTextSnapshot(
    val text: CharSequence?,
    val startOffset: Int,
    val partialStartOffset: Int,
    val partialEndOffset: Int
)
