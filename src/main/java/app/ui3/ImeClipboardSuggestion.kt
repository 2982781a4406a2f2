package app.ui3

/** A copied text offered above the keys, with the clip's timestamp (equal ones are the same clip). */
data class ImeClipboardSuggestion(val text: String, val timestampMillis: Long)

/** A clipboard history entry: the copied text. */
typealias ClipEntry = String
