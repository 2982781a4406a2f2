/*
 * Pure helpers turn IME UI state into decisions. They choose the candidate-bar action, build a
 * deduplicated candidate list, test plans for a signed payment and pick a panel background from
 * the skin.
 */
package app.keyboard.ui

import androidx.compose.ui.graphics.Color
import app.config2.MemberPlan
import app.dispatch.InputMethod
import app.dispatch.ImeUiState
import app.dispatch.PanelType
import app.payment.findSignedPayment
import app.settings.backup.InputMode2
import app.ui.KeyboardSkin

/**
 * Empty candidates win first. Blank composing text then clears suggestions, unless handwriting
 * mode can commit, which toggles instead.
 */
internal fun chooseCandidateAction(state: ImeUiState): CandidateAction = when {
    state.candidates.isEmpty() -> CandidateAction.HideKeyboard
    (state.composing.isBlank()) && (state.keyboardMode != InputMethod.Handwriting || !state.canCommit) -> CandidateAction.ClearSuggestions
    else -> CandidateAction.ToggleCandidates
}
/**
 * Entries are trimmed, blanks dropped and duplicates removed, keeping first order.
 */
internal fun normalizeCandidates(current: String, configured: List<String>): List<String> {
        val result = configured
            .map { it.trim().toString() }
            .filter { it.isNotEmpty() }
            .distinct()
        val currentWord = current.trim().toString()
        // The current word is put at the front only when it is new. For example, current " x "
        // with [" a", "", "a"] gives [x, a]. Current "a" gives [a].
        return if (currentWord.isEmpty() || result.contains(currentWord)) {
            result
        } else {
            listOf(currentWord).plus(result)
        }
    }
internal fun hasMatchingCandidate(
        prefixCountOnly: Boolean,
        digitsPrefixFilter: Boolean,
        candidates: List<MemberPlan>,
        includePartialLength: Boolean,
        includeExpandedLength: Boolean,
    ): Boolean = when {
        // prefixCountOnly returns true whatever the other arguments are. Otherwise an empty list,
        // or a false digitsPrefixFilter, gives false.
        prefixCountOnly -> true
        digitsPrefixFilter && candidates.isNotEmpty() -> {
            candidates.any { m ->
                findSignedPayment(m, includePartialLength, includeExpandedLength) != null
            }
        }
        else -> false
    }
internal fun panelBackground(panel: PanelType, skin: KeyboardSkin): androidx.compose.ui.graphics.Color = when {
    panel == PanelType.Settings -> Color.White
    panel == PanelType.Phrases -> Color.White
    // Settings and Phrases were already handled above. The base panels (None, Voice, AiReply) use
    // the keyboard background, and any other panel uses the key background.
    isBasePanel(panel) -> skin.keyboardBackground
    else -> skin.keyBackground
}
internal fun isBasePanel(panel: PanelType): Boolean =
    panel == PanelType.None || panel == PanelType.Voice || panel == PanelType.AiReply
internal const val defaultFlags = 0
internal val backgroundColor = Color.White
