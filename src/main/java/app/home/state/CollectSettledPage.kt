/*
 * Keeps the selected tab in step with the pager: each new settled page is mapped to its tab and
 * reported through onTabSelected when it differs from the current selection. The collect never
 * completes, so this suspends until its coroutine is cancelled.
 */
package app.home.state

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import app.config2.HomeTab2

@OptIn(ExperimentalFoundationApi::class)
suspend fun CollectSettledPage(
    pagerState: PagerState,
    themeState: HomeUiState,
    onTabSelected: (HomeTab2) -> Unit
) {
    snapshotFlow { pagerState.settledPage }
        .collect { page ->
            val tab = themeState.tabs.getOrNull(page)?.type
            // Example: with tabs [A, B, C] and A selected, settled page 2 calls onTabSelected(C).
            // A page past the end maps to null and is ignored.
            if (tab != null && tab != themeState.selectedTab) {
                onTabSelected(tab)
            }
        }
}
