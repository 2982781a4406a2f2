package app.dispatch

/**
 * Immutable snapshot of the input UI; defaults describe handwriting input with no text,
 * candidates, panel or error.
 */
internal data class ImeUiState(
    val composing: String = "",
    val candidates: List<NativeImeCandidate> = emptyList(),
    val canCommit: Boolean = false,
    val keyboardMode: InputMethod = InputMethod.Handwriting,
    val toolbarPanel: PanelType = PanelType.None,
    val returnToVoice: Boolean = false,
    val candidatesExpanded: Boolean = false,
    val candidatesHasMore: Boolean = false,
    val nineKeyChoiceState: ImeNineKeyChoiceState = ImeNineKeyChoiceState(),
    val errorMessage: String? = null,
    val handwritingRevision: Int = 0,
    val handwritingCandidateVersion: Long? = null,
)
