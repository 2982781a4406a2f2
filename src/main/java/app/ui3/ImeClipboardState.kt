/*
 * Holds clipboard history and an optional suggestion. withoutSuggestion returns the same instance
 * when there is no suggestion to clear.
 */
package app.ui3

data class ImeClipboardState(
    val history: List<ClipEntry> = emptyList(),
    val suggestion: ImeClipboardSuggestion? = null,
) {
    fun withoutSuggestion(): ImeClipboardState =
        if (suggestion == null) this else copy(suggestion = null)
}
