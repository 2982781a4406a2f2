/*
 * Suspends while the pager jumps, without animation, to the given page.
 */
package app.home.state

import androidx.compose.foundation.pager.PagerState

internal suspend fun pagerScrollToPageCoroutine(pagerState: PagerState, page: Int) {
    pagerState.scrollToPage(page)
}
