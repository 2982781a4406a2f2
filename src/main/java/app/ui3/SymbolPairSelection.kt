/*
 * Holds a start position, an end position and the selected text.
 */
package app.ui3

internal data class SymbolPairSelection(
    val start: Int,
    val end: Int,
    val selectedText: String,
)
