/*
 * Lays out the skin store as a lazy vertical grid of one or two columns, chosen from the available
 * width and a minimum item width. Each cell is rendered by one SkinGridItemContent, built from the
 * full theme list, the state, the selected index and both click callbacks. Cells are keyed through
 * SkinIdProperty, so an item keeps its lazy state when the list changes order.
 */
package app.home.state

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.config2.ThemeSkinConfig

/**
 * 键盘皮肤商店网格内容
 */
internal class ThemeSkinGridContent(
    private val minItemWidth: Float,
    private val skins: HomeUiState,
    private val selectedIndex: Int,
    private val onSkinClick: (ThemeSkinConfig) -> Unit,
    private val onAddClick: () -> Unit
) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Values below 18 are raised to 18, which puts a floor of 327dp under the two-column
        // threshold.
        val usableMinWidth = minItemWidth.coerceAtLeast(18f)
        // Example: minItemWidth 20 gives a threshold of 20 * 16 + 39 = 359dp, so a 360dp-wide box
        // gets two columns and a 358dp one gets one.
        val columns = if (
            maxWidth >= (usableMinWidth * 16f + 39f).dp
        ) 2 else 1
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                15.dp,
                20.dp,
                15.dp,
                20.dp
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // Keys come from each skin's id and must be unique within the list, because duplicate
            // lazy grid keys throw. Each card is the first commit's SkinGridItemContent.
            val itemContent = SkinGridItemContent(skins.themeSkins.themes, skins, selectedIndex, onSkinClick, onAddClick)
            // The item lambda ignores the skin and passes only the index, so the card is found by
            // position, which depends on itemContent having received this same themes list.
            itemsIndexed(
                skins.themeSkins.themes,
                key = { _, skin -> SkinIdProperty.idProperty(skin) }
            ) { index, _ -> itemContent(this, index) }
        }
    }
}
