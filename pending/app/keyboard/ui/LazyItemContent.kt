package app.keyboard.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.KeyboardSkin

/**
 * Item content for a lazy list ([kind] 0) or a lazy grid (any other [kind]);
 * both render the same full-width row.
 */
private class LazyItemContent(private val kind: Int, private val items: List<String>,
    private val theme: KeyboardSkin, private val onClick: (String) -> Unit) {
    /**
     * index must be in 0 until items.size, or items[index] throws; kind is never read here.
     */
    @Composable operator fun invoke(index: Int) {
        KeyboardTextPanels.ClipboardItem(items[index], theme, Modifier.fillMaxWidth(), onClick)
    }
}
