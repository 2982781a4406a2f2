/*
 * Once phrases have loaded, scrolls the pager to the page of the group named by phrase, records
 * whether that group exists and calls onComplete; before loading it does nothing.
 */
package app.home.state

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import app.config2.PhraseGroupConfig

internal suspend fun phraseGroupScrollCoroutine(
    phrase: String?,
    groups: List<PhraseGroupConfig>,
    state: HomeUiState,
    pagerState: PagerState,
    onComplete: () -> Unit,
    matchFound: MutableState<Boolean?>
) {
    val r = resolveInitialPhraseGroup(
        phraseName = phrase,
        groups = groups,
        phraseLoadStatus = state.phraseLoadStatus
    )
    if (r.shouldConsume) {
        if (groups.isNotEmpty()) {
            // An unmatched name gives indexOf(null) = -1, which falls back to page 0.
            val targetIndex = groups.indexOf(r.matchingGroup).takeIf { it >= 0 } ?: 0
            pagerState.scrollToPage(targetIndex)
        }
        matchFound.value = r.matchingGroup != null
        onComplete()
    }
}
