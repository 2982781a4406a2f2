/*
 * Lays out membership plans as a horizontal row of equal-width cards and keeps the selected card
 * scrolled to a computed position. When the selected key changes from outside, an effect jumps the
 * row to the offset from MemberComposables.computeItemOffset. A tap instead animates the scroll
 * itself and records the tapped id in pendingAsyncScroll, so the effect that runs for that new key
 * skips its jump. activeScrollJob holds the running animation so that a later tap or jump cancels
 * it first.
 */
package app.member

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.config2.MemberPlan
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
internal fun BoxWithConstraintsScope.PlanOptionsLayout(
    plans: List<MemberPlan>,
    selectedKey: String,
    gap: Dp,
    onPlanSelected: (String) -> Unit,
) {
    val planFontScale = LocalDensity.current.fontScale.coerceAtLeast(1f)
    val singleCardWidth = maxWidth
    val itemWidth = if (plans.size == 1) {
        singleCardWidth
    } else {
        // Several cards: at least 156dp scaled by font size, otherwise about 2.25 cards per
        // viewport, never wider than the row; e.g. maxWidth 376dp at scale 1 gives (376-16)/2.25 =
        // 160dp.
        maxOf(156.dp * planFontScale, (maxWidth - 16.dp) / 2.25f)
            .coerceAtMost(singleCardWidth)
    }
    val itemWidthPx = LocalDensity.current.run { itemWidth.roundToPx() }
    val gapPx = LocalDensity.current.run { gap.roundToPx() }
    val viewportWidthPx = LocalDensity.current.run { maxWidth.roundToPx() }
    // Offsets below treat every card as exactly one stride wide; the floor of 1 keeps the
    // divisions by it away from zero.
    val itemStridePx = (itemWidthPx + gapPx).coerceAtLeast(1)
    val planSignature = plans.map { it.id }
    // An unknown key gives -1 here and falls back to the first card.
    val selectedIndex = plans.indexOfFirst { it.id == selectedKey }.coerceAtLeast(0)
    // The index only seeds the state on first composition; later selection changes scroll through
    // the effect.
    val state = androidx.compose.foundation.lazy.rememberLazyListState(selectedIndex)
    val scope = rememberCoroutineScope()
    // Keyed on the layout inputs, so a change in plans or sizes drops any pending tap marker.
    val pendingAsyncScroll = remember(
        planSignature,
        itemWidthPx,
        gapPx,
        viewportWidthPx,
    ) { mutableStateOf<String?>(null) }
    val activeScrollJob = remember { mutableStateOf<Job?>(null) }
    androidx.compose.runtime.LaunchedEffect(
        selectedKey,
        planSignature,
        itemWidthPx,
        gapPx,
        viewportWidthPx,
    ) {
        // The key came from a tap whose animation already owns the scroll, so a jump here would
        // cut it off.
        if (pendingAsyncScroll.value == selectedKey) {
            pendingAsyncScroll.value = null
            return@LaunchedEffect
        }
        pendingAsyncScroll.value = null
        if (plans.isEmpty()) {
            return@LaunchedEffect
        }
        // Stops any tap animation before the instant jump takes over.
        activeScrollJob.value?.cancel()
        val currentScrollOffset =
            state.firstVisibleItemIndex * itemStridePx + state.firstVisibleItemScrollOffset
        val targetScrollOffset = MemberComposables.computeItemOffset(
            selectedIndex = selectedIndex,
            cardCount = plans.size,
            itemWidthPx = itemWidthPx,
            gapPx = gapPx,
            viewportWidthPx = viewportWidthPx,
            currentScrollOffset = currentScrollOffset,
            allowSettledCorrection = false,
        )
        // Splits the absolute pixel offset back into an item and a remainder, e.g. stride 180 and
        // target 400 give item 2, offset 40.
        state.scrollToItem(
            index = targetScrollOffset / itemStridePx,
            scrollOffset = targetScrollOffset % itemStridePx,
        )
    }
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        state = state,
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        items(
            count = plans.size,
            key = { index -> plans[index].id },
        ) { index ->
            val plan = plans[index]
            val selected = plan.id == selectedKey
            PlanOption(
                plan = plan,
                selected = selected,
                onClick = {
                    pendingAsyncScroll.value = plan.id
                    onPlanSelected(plan.id)
                    activeScrollJob.value?.cancel()
                    activeScrollJob.value = scope.launch {
                        // Animates toward the selected card's offset, then checks where it
                        // actually stopped.
                        state.animateScrollToItem(
                            index = index,
                            scrollOffset = MemberComposables.selectedItemOffset(
                                index,
                                gapPx,
                                viewportWidthPx,
                                itemWidthPx,
                            ),
                        )
                            .also {
                                val targetItemOffset = MemberComposables.selectedItemOffset(
                                    index,
                                    gapPx,
                                    viewportWidthPx,
                                    itemWidthPx,
                                )
                                // Desired absolute offset minus the current one; a gap over 1px,
                                // beyond rounding, is snapped away.
                                val mismatch = index * itemStridePx + targetItemOffset -
                                    (state.firstVisibleItemIndex * itemStridePx + state.firstVisibleItemScrollOffset)
                                if (abs(mismatch) > 1) {
                                    state.scrollToItem(
                                        index = index,
                                        scrollOffset = targetItemOffset,
                                    )
                                }
                            }
                        // Not reached when the animation is cancelled, since cancellation throws
                        // out of the coroutine first.
                        activeScrollJob.value = null
                    }
                },
                modifier = Modifier.width(itemWidth),
                labelFontScale = planFontScale,
            )
        }
    }
}
