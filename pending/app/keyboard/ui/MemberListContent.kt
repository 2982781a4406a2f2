/*
 * Fills a lazy list or lazy grid with one item per entry of items, choosing the scope type by
 * kind.
 */
package app.keyboard.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope

class MemberListContent(
    private val items: List<Any?>,
    private val provider: KeyboardLayoutSpec,
    private val onItemClick: (Any?) -> Unit,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * kind 0 casts to LazyListScope and any other value to LazyGridScope, so a mismatched scope
     * throws ClassCastException. Null keys make items positional.
     */
    override fun invoke(scope: Any?) {
        when (kind) {
            0 -> (scope as LazyListScope).items(
                items.size,
                null,
                IndexedItemLookup(3, items, false),
                LazyItemContent(items, provider, onItemClick, 0),
            )
            else -> (scope as LazyGridScope).items(
                items.size,
                null,
                null,
                IndexedItemLookup(4, items, false),
                LazyItemContent(items, provider, onItemClick, 1),
            )
        }
    }
}
