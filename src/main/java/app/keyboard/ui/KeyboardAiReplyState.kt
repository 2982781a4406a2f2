package app.keyboard.ui

/** The AI reply panel's state; the panels call it AiReplyState. */
typealias AiReplyState = KeyboardAiReplyState

data class KeyboardAiReplyState(
    val query: String = "",
    val editing: Boolean = false,
    val personas: List<Any> = emptyList(),
    val selectedPersonaCode: String? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val isGenerated: Boolean = false
) {
    /**
     * A submit is allowed only with a non-blank query, and never while loading or editing.
     */
    val canSubmit: Boolean
        get() = query.isNotBlank() && !loading && !editing
}
