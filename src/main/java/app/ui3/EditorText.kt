package app.ui3

/** The editor's whole text as ImeQueryCallback 6 reads it for read-aloud: the text, blank, or not to be had. */
class EditorTextContent(val text: String)

object EditorTextBlank

object EditorTextUnavailable

/** The parts of the editor's ExtractedText that ImeQueryCallback 6 checks. */
class ExtractedSnapshot(
    @JvmField val text: CharSequence?,
    @JvmField val startOffset: Int,
    @JvmField val partialStartOffset: Int,
    @JvmField val partialEndOffset: Int,
)
