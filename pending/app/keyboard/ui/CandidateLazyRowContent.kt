package app.keyboard.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Dp
import app.dispatch.ImeUiState
import app.ui.KeyboardSkin

class CandidateLazyRowContent(
    private val keyboardState: ImeUiState,
    private val onCandidateClick: (Int) -> Unit,
    private val candidateConfig: CandidateColors,
    private val itemSpacing: Dp,
    private val keyStyle: KeyboardSkin?,
    private val contentKey: Long,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // One item per candidate by index, with the more item added last only when
        // candidatesHasMore is set.
        scope.items(keyboardState.candidates.size) { index ->
            CandidateItem(index, keyboardState, onCandidateClick, candidateConfig, itemSpacing, keyStyle, contentKey)
        }

        if (keyboardState.candidatesHasMore) {
            scope.item {
                CandidateMoreItem(keyboardState, onCandidateClick)
            }
        }
    }
}
