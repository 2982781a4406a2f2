/*
 * Draws one grid cell for a candidate: a full-width rounded box of the minimum key height, filled
 * and thinly outlined from the skin, with centered text that ends in an ellipsis when too long.
 * Tapping the cell reports the candidate together with its stored index.
 */
package app.keyboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.dispatch.ImeCandidate
import app.ui.Dimens
import app.ui.KeyboardSkin

/**
 * Candidate item renderer for a lazy grid. Flat Box (background + border | clickable)
 * + centered Text.
 */
class GridItemContent(
    val items: List<IndexedValue<ImeCandidate>>,
    val theme: KeyboardSkin,
    val onItemClick: (Int, ImeCandidate) -> Unit,
    val textColor: TextUnit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // index is the grid position, while item.index is the index paired with the candidate in
        // items; the click reports item.index, and the two can differ. index must be within items,
        // or the lookup throws.
        val item = items[index]
        // The same shape is used for clip and border, so the background and outline share corners.
        val shape = RoundedCornerShape(Dimens.marginStandard.dp)
        // Cell height follows the composition-local minKeyHeight.
        val sizing = LocalFontScale.current
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(sizing.minKeyHeight)
                .clip(shape)
                .background(theme.background)
                .border(0.5.dp, theme.foreground.copy(alpha = 0.12f), shape)
                .keyboardPressClickable(role = Role.Button, onClick = { onItemClick(item.index, item.value) }),
            contentAlignment = Alignment.Center,
        ) {
            AdaptiveCandidateText(
                text = item.value.text,
                color = theme.foreground,
                textColor,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 0.dp),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
