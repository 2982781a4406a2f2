/*
 * Holds the keyboard's visible state and derives the next state from an action. reduce first
 * returns the state unchanged for actions handled only by the engine, then builds a changed copy
 * for panel, keyboard, overlay and error actions. returnToVoice records whether leaving the
 * current panel should reopen the voice panel.
 */
package app.dispatch

data class ImeUiState(
    val composing: String = "",
    val candidates: List<ImeCandidate> = emptyList(),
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

/** The UI part of an action: the state the keyboard shows after it (InputController runs the engine part). */
fun reduce(action: ImeAction, state: ImeUiState): ImeUiState {
    // Actions that leave the UI state unchanged
    if (action is InputCodeEvent ||
        action is CommitTextEvent ||
        action == Navigation ||
        action is RefreshPredictionsAfterDelete ||
        action == Settings2 ||
        action == EnterAction ||
        action is SelectCandidate ||
        action == DismissPanel ||
        action is SelectInputChoice ||
        action is StepBackInputChoice ||
        action is ClearInputChoices ||
        action is HandwritingRecognizeRequest ||
        action == DragState ||
        action == ShowKeyboard ||
        action is OpenAppEvent ||
        action is VoiceInput ||
        action == ResetInput ||
        action == CancelAction
    ) {
        return state
    }
    /**
     * Both are read before copying so each branch decides from the state as it was before this
     * action.
     */
    val oldPanel = state.toolbarPanel
    val oldReturnToVoice = state.returnToVoice
    return when (action) {
        is SwitchKeyboard -> {
            // The return-to-voice flag survives a keyboard switch only when the action asks for it
            // and voice is open or already remembered; all composing and candidate state is
            // cleared.
            val resetKeepReturn =
                action.preserveReturnToVoice && (oldPanel == PanelType.Voice || oldReturnToVoice)
            state.copy(
                keyboardMode = action.mode,
                composing = "",
                candidates = emptyList(),
                canCommit = false,
                toolbarPanel = PanelType.None,
                returnToVoice = resetKeepReturn,
                candidatesExpanded = false,
                candidatesHasMore = false,
                nineKeyChoiceState = ImeNineKeyChoiceState(),
                errorMessage = null,
            )
        }
        is OpenPanel -> {
            // Opening a panel other than none or voice remembers voice if it was showing or
            // already remembered; for example, with Voice open, opening another panel sets the
            // flag to true.
            val keepReturnToVoice =
                action.panel != PanelType.None &&
                        action.panel != PanelType.Voice &&
                        (oldPanel == PanelType.Voice || oldReturnToVoice)
            state.copy(
                toolbarPanel = action.panel,
                returnToVoice = keepReturnToVoice,
            )
        }
        // Closes the panel, going back to voice when the flag was set, and clears the flag.
        Chat -> state.copy(
            toolbarPanel = if (oldReturnToVoice) PanelType.Voice else PanelType.None,
            returnToVoice = false,
            candidatesExpanded = false,
        )
        FullScreenOverlay -> state.copy(
            candidatesExpanded = !state.candidatesExpanded
        )
        is EngineErrorEvent -> state.copy(errorMessage = action.message)
        // Starts from a fresh default state, keeping only the keyboard mode, the handwriting
        // revision and whether voice should be returned to.
        Voice2 -> ImeUiState(
            keyboardMode = state.keyboardMode,
            returnToVoice = oldPanel == PanelType.Voice || oldReturnToVoice,
            handwritingRevision = state.handwritingRevision,
        )
        else -> throw NoWhenBranchMatchedException()
    }
}
