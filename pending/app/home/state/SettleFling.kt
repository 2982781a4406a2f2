/*
 * Performs a fling on the pager from within an active scroll scope and reports the fling's
 * remaining distance to the pager as it goes. When the fling ends almost exactly on a page
 * boundary, it then snaps to the current page.
 */
package app.home.state

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.pager.PagerState
import kotlin.math.abs

/**
 * 结算首页横滑着陆点。
 */
@OptIn(ExperimentalFoundationApi::class)
suspend fun ScrollScope.SettleFling(
    flingBehavior: TargetedFlingBehavior,
    pagerState: PagerState,
    reverse: Boolean,
    velocity: Float
) {
    // Captured because the scroll scope must be passed as an explicit argument inside
    // with(flingBehavior) and the distance callback.
    val scrollScope = this
    // Example: velocity 1200 with reverse true flings at -1200.
    val flingVelocity = if (reverse) -velocity else velocity
    with(flingBehavior) {
        performFling(flingVelocity) { remainingDistance ->
            pagerState.updateFlingTarget(scrollScope, remainingDistance)
        }
    }
    // 横滑结束后偏移几乎为零时，对齐到当前页
    if (abs(pagerState.currentPageOffsetFraction) < 0.001f) {
        // Example: an offset fraction of 0.0004 triggers this, while 0.01 leaves the page
        // untouched.
        with(pagerState) { scrollScope.updateCurrentPage(currentPage) }
    }
}
