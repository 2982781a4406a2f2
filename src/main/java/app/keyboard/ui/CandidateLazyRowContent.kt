/*
 * Fills a lazy row with one cell per candidate, then adds a trailing "more" item when the state
 * reports more candidates. A missing skin falls back to the default keyboard skin.
 */
package app.keyboard.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import app.dispatch.ChoiceAction
import app.dispatch.ImeUiState
import app.ui.KeyboardSkin

class CandidateLazyRowContent(
    private val keyboardState: ImeUiState,
    private val onCandidateClick: (ChoiceAction) -> Unit,
    private val candidateConfig: CandidateColors,
    private val itemSpacing: Dp,
    private val keyStyle: KeyboardSkin?,
    private val fontSize: TextUnit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The cell renderer is built once per call and shared by every index, instead of once per
        // item.
        val cell = KeyboardToolbarItem(
            keyboardState, onCandidateClick, candidateConfig, itemSpacing, keyStyle ?: KeyboardKeyLayouts.defaultKeyboardSkin, fontSize,
        )
        // With 5 candidates this emits indices 0 to 4. With none it emits no cells, and the "more"
        // item can still appear.
        scope.items(keyboardState.candidates.size) { index ->
            cell(this, index)
        }

        if (keyboardState.candidatesHasMore) {
            scope.item {
                CandidateMoreItem(keyboardState, onCandidateClick)
            }
        }
    }
}
