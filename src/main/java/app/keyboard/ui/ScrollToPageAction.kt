/*
 * Jumps a PagerState to a fixed page, without animation, when run as a suspend function value.
 */
package app.keyboard.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class ScrollToPageAction(
    private val state: PagerState,
    private val page: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.scrollToPage(page)
    }
}
