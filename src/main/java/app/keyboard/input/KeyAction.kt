package app.keyboard.input

import app.dispatch.ChoiceAction
import app.dispatch.InputMethod

/**
 * What a key of the key layer (BasicKeyButton and the rows built on it) asks for. The service's own actions
 * (ChoiceAction) are key actions too; the key layer's own kinds below are turned into them by
 * KeyboardKeyLayouts.toChoiceAction.
 */
interface KeyAction {
    data class CharacterInput(val text: String) : KeyAction
    data class CommitEmoji(val emoji: String) : KeyAction
    data object Delete : KeyAction
    data object Newline : KeyAction
    data object OpenNumberInput : KeyAction
    data object SymbolsToggle : KeyAction
    data class SwitchInputMode(val mode: InputMethod) : KeyAction

    /** Enter running the editor's own action (search, send, go ...). */
    data class EditorAction(val actionId: Int) : ChoiceAction
}
