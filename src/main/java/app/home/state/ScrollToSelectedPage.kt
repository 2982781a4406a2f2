/*
 * Jumps the pager, without animation, to the page whose tab matches the selected tab.
 */
package app.home.state

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

@OptIn(ExperimentalFoundationApi::class)
suspend fun ScrollToSelectedPage(themeState: HomeUiState, pagerState: PagerState) {
    // indexOfFirst yields -1 when no tab matches, and the check below treats that as nothing to
    // do; a page that is already current is also skipped.
    val targetPage = themeState.tabs.indexOfFirst { it.type == themeState.selectedTab }
    if (targetPage >= 0 && pagerState.currentPage != targetPage) {
        pagerState.scrollToPage(targetPage)
    }
}
