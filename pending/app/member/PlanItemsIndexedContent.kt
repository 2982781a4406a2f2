/*
 * Renders one plan card inside a lazy list's indexed items block and marks it selected when its id
 * equals selectedId. The click handler is a SelectPlanAction kept in the composer's remembered
 * slot. It is rebuilt only when one of its inputs changed, so recompositions reuse the same
 * handler instance.
 */
package app.member

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.config2.MemberPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class PlanItemsIndexedContent(private val items: List<MemberPlan>, private val selectedId: String, private val selectedState: MutableState<String?>, private val onSelect: (MemberPlan) -> Unit, private val scrollItems: List<MemberPlan>, private val itemsBefore: Int, private val visibleSize: Int, private val spacing: Int, private val scope: CoroutineScope, private val listState: LazyListState, private val spanCount: Int, private val itemWidth: Dp, private val scrollJobState: MutableState<Job?>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * The last Int carries change flags for the two parameters. Bits already set by the caller are
     * used as given, and the composer is asked otherwise.
     */
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, i: Int) {
        var isSkipping: Int = i
        // When the caller left the itemScope bits unset, 4 marks it changed and 2 marks it
        // unchanged.
        if ((i and 6) == 0) {
            isSkipping = isSkipping or (if (composer.changed(itemScope)) 4 else 2)
        }
        // The same applies to index in the next bit pair: 32 means changed and 16 means unchanged.
        if ((i and 48) == 0) {
            isSkipping = isSkipping or (if (composer.changed(index)) 32 else 16)
        }
        // Runs the body unless the flags show every parameter unchanged; in that case the group is
        // skipped in the else branch.
        if (composer.shouldExecute((isSkipping and 147) != 146, isSkipping and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1091073711, isSkipping, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            // index must lie within items, or the lookup throws.
            val planItem = items[index]
            composer.startReplaceGroup(2057671262)
            // True when this card is the current selection; it compares against selectedId, not
            // selectedState.
            val prevSelected = planItem.id == selectedId
            // True if any captured input of the click action changed. For index it uses the
            // caller's flag when known (32 means changed) and queries the composer otherwise. The
            // non-short-circuit or makes every other changed call run each time, keeping the
            // composer's stored comparison values in the same order.
            val selectedPlan = composer.changed(selectedState) or composer.changedInstance(planItem) or composer.changed(selectedId) or composer.changed(onSelect) or (((isSkipping and 112) xor 48) > 32 && composer.changed(index) || (isSkipping and 48) == 32) or composer.changedInstance(scrollItems) or composer.changed(itemsBefore) or composer.changed(visibleSize) or composer.changed(spacing) or composer.changedInstance(scope) or composer.changed(listState) or composer.changed(spanCount)
            var selectedPlanRememberedValue = composer.rememberedValue()
            // Empty means this slot has no stored handler yet, as on first composition.
            if (selectedPlan || selectedPlanRememberedValue == Composer.Companion.Empty) {
                selectedPlanRememberedValue = SelectPlanAction(planItem, onSelect, index, scrollItems, itemsBefore, visibleSize, spacing, scope, selectedId, selectedState, scrollJobState, listState, spanCount)
                composer.updateRememberedValue(selectedPlanRememberedValue)
            }
            // changed = 0 passes no known-change flags, so the card checks its own inputs.
            MemberComposables.memberPlanCard(planItem = planItem, selected = prevSelected, onClick = selectedPlanRememberedValue as () -> Unit, modifier = Modifier.width(itemWidth), composer = composer, changed = 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous output of this item is kept.
            composer.skipToGroupEnd()
        }
    }
}
