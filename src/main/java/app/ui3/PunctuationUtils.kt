/*
 * Commits typed text to the editor. When an opening bracket or quote is typed from a symbol key
 * with wrapping enabled, it wraps the current selection in the matching pair and puts the cursor
 * just before the closing mark. If the selection can't be read, looks inconsistent or would
 * overflow, the plain text is committed instead.
 */
package app.ui3

import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import app.dispatch.KeyType

internal object PunctuationUtils {
    /**
     * Keys are opening marks and values their closing partners, and straight quotes map to
     * themselves.
     */
    val punctuationPairs: Map<String, String> = mapOf(
        "(" to ")",
        "（" to "）",
        "[" to "]",
        "【" to "】",
        "{" to "}",
        "〔" to "〕",
        "<" to ">",
        "〈" to "〉",
        "《" to "》",
        "「" to "」",
        "『" to "』",
        "“" to "”",
        "‘" to "’",
        "\"" to "\"",
        "'" to "'",
    )

    /**
     * Turns the extracted text's relative selection into absolute offsets by adding startOffset,
     * and rejects negative values or values beyond Int range. Exceptions from the connection
     * become null.
     */
    private fun selectionOf(connection: InputConnection): SymbolPairSelection? = runCatching {
        val extracted = connection.getExtractedText(ExtractedTextRequest(), 0) ?: return null
        val contentStart = extracted.startOffset
        if (contentStart < 0) return null
        val relativeStart = extracted.selectionStart
        if (relativeStart < 0) return null
        val relativeEnd = extracted.selectionEnd
        if (relativeEnd < 0) return null

        val absoluteStart = contentStart.toLong() + relativeStart
        val absoluteEnd = contentStart.toLong() + relativeEnd
        if (absoluteStart > Int.MAX_VALUE || absoluteEnd > Int.MAX_VALUE) return null
        // An empty selection needs no further call to the connection.
        val selectedText = if (absoluteStart == absoluteEnd) {
            ""
        } else {
            connection.getSelectedText(0)?.toString() ?: return null
        }
        SymbolPairSelection(absoluteStart.toInt(), absoluteEnd.toInt(), selectedText)
    }.getOrNull()

    fun commitText2(holder: EditorRef, text: String): Boolean = runCatching {
        // New cursor position 1 places the cursor after the inserted text, and an exception is
        // reported as false.
        holder.inputConnection.commitText(text, 1)
    }.getOrDefault(false)

    fun commitWrappedSelection(
        text: String,
        keyType: KeyType,
        enabled: Boolean,
        holder: EditorRef,
    ): Boolean {
        val connection = holder.inputConnection
        val closing = punctuationPairs[text] ?: return commitText2(holder, text)
        if (!enabled || keyType != KeyType.SYMBOL) {
            return commitText2(holder, text)
        }

        val selection = selectionOf(connection) ?: return commitText2(holder, text)
        val start = minOf(selection.start, selection.end)
        val end = maxOf(selection.start, selection.end)
        // If the selected text's length differs from the offset span, it is treated as
        // inconsistent and left unwrapped.
        if (start < 0 || selection.selectedText.length != end - start) {
            return commitText2(holder, text)
        }

        // Selecting "ab" at 5..7 and typing "(" commits "(ab)", and the cursor goes to 5+1+2=8,
        // just before ")".
        val finalSelectionEnd = start.toLong() + text.length + selection.selectedText.length
        if (finalSelectionEnd > Int.MAX_VALUE) return commitText2(holder, text)

        if (!commitText2(holder, text + selection.selectedText + closing)) return false
        // A failed cursor move is ignored, because the wrapped text is already committed.
        runCatching {
            val position = finalSelectionEnd.toInt()
            connection.setSelection(position, position)
        }
        return true
    }
}
