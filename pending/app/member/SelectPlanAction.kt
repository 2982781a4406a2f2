/*
 * Handles a tap on a plan card by updating the shared selection, notifying the caller and
 * animating the list toward the tapped plan. The running scroll coroutine is tracked in state that
 * is shared between taps.
 */
package app.member

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import app.config2.MemberPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Toggles the plan's selection, reports it and scrolls the list to it, cancelling any previous scroll
internal class SelectPlanAction(private val item: MemberPlan, private val onSelect: (MemberPlan) -> Unit, private val index: Int, private val items: List<MemberPlan>, private val itemsBefore: Int, private val visibleSize: Int
                                , private val spacing: Int, private val scope: CoroutineScope, private val selectedId: String, private val selectedState: MutableState<String?>, private val scrollJobState: MutableState<Job?>, private val listState: LazyListState, private val spanCount: Int) : () -> Unit {
    override fun invoke() {
        // Tapping the plan that is already selected clears the local selection, but onSelect still
        // receives the plan.
        val nextSelected = if (item.id == selectedId) null else item.id
        selectedState.value = nextSelected
        onSelect(item)
        scrollJobState.value?.cancel()
        // The returned number encodes both the target item and a pixel offset; the launched scroll
        // below splits it by spanCount.
        val rowHeight = MemberComposables.estimateItemOffset(
            index = index,
            itemCount = items.size,
            itemsBefore = itemsBefore,
            visibleItemsCount = visibleSize,
            spacingPx = spacing,
            itemHeight = 0,
            carousel = true,
        )
        scrollJobState.value = scope.launch {
            // The quotient is the item index and the remainder is the scroll offset. For example,
            // 7 with spanCount 3 scrolls to item 2 with offset 1. spanCount must be nonzero.
            listState.animateScrollToItem(rowHeight / spanCount, rowHeight % spanCount)
        }
    }
}
