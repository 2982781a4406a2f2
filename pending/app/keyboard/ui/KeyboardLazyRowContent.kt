/*
 * Fills a lazy list with an optional header and an optional footer, each chosen by its flag,
 * followed by two toolbar items with indices 0 and 1. Every item gets the same callbacks and
 * selection handler.
 */
package app.keyboard.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Dp
import app.dispatch.ImeUiState
import app.ui.KeyboardSkin

class KeyboardLazyRowContent(
    private val hasHeader: Boolean,
    private val hasFooter: Boolean,
    private val keyboardState: ImeUiState,
    private val keyStyle: KeyboardSkin?,
    private val itemSpacing: Dp,
    private val callbacks: KeyVisuals,
    private val onItemSelected: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        if (hasHeader) scope.item {
            KeyboardHeaderItem(keyboardState, keyStyle, itemSpacing, callbacks, onItemSelected)
        }
        if (hasFooter) scope.item {
            KeyboardFooterItem(keyboardState, callbacks, onItemSelected)
        }
        // Both toolbar items are added on every call, so the list ends with them whether or not a
        // header or footer is present.
        scope.item {
            KeyboardToolbarItem(0, callbacks, onItemSelected)
        }
        scope.item {
            KeyboardToolbarItem(1, callbacks, onItemSelected)
        }
    }
}
