/*
 * Fills a lazy grid with one cell per entry of items. Each cell's content type comes from
 * IndexedItemLookup with kind 0, which yields null for every item. Each cell's body is
 * GridItemContent built from style, itemContent and color. When showFooter is true, one more cell
 * is appended that renders FullScreenOverlayContent with footerItems and footerAction.
 */
package app.keyboard.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import app.ui.KeyboardLayoutSpec

class LazyVerticalGridContent(
    private val items: List<Any?>,
    private val showFooter: Boolean,
    private val style: KeyboardLayoutSpec,
    private val itemContent: (Any?, Any?) -> Any?,
    private val color: Long,
    private val footerItems: List<Any?>,
    private val footerAction: () -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(grid: LazyGridScope) {
        // With key left null, the grid keys cells by position, so reordering items re-creates cell
        // state rather than moving it.
        grid.items(
            count = items.size,
            key = null,
            contentType = IndexedItemLookup(0, items),
            itemContent = composableLambdaInstance(699646206, true, GridItemContent(items, style, itemContent, color))
                as @Composable LazyGridItemScope.(Int) -> Unit
        )
        // The footer is added after the item cells, so it always renders as the final cell.
        if (showFooter) {
            grid.item(
                content = composableLambdaInstance(-313870007, true, FullScreenOverlayContent(0, footerItems, footerAction))
                    as @Composable LazyGridItemScope.() -> Unit
            )
        }
    }
}
