/*
 * Runs a settling fling on the pager inside its own scroll session. inAnimation is passed through
 * as SettleFling's reverse flag, so a true value flings against the given velocity.
 */
package app.home.state

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.pager.PagerState

@OptIn(ExperimentalFoundationApi::class)
suspend fun ScrollWithFling(
    pagerState: PagerState,
    inAnimation: Boolean,
    flingBehavior: TargetedFlingBehavior,
    velocity: Float
) {
    // SettleFling is a ScrollScope extension, so it can only run inside this block.
    pagerState.scroll {
        SettleFling(
            flingBehavior = flingBehavior,
            pagerState = pagerState,
            reverse = inAnimation,
            velocity = velocity
        )
    }
}
