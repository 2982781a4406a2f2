/*
 * Draws one entry of the candidate list and reports a press on it along with its index. The
 * candidate is read from the current UI state by list index. The first entry is highlighted with
 * its own text and background colours and a heavier weight. Other entries use the skin's text
 * colour at 78% opacity on a transparent background with medium weight.
 */
package app.keyboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.dispatch.ChoiceAction
import app.dispatch.ImeUiState
import app.ui.Dimens
import app.ui.KeyboardSkin

class KeyboardToolbarItem(
    private val state: ImeUiState,
    private val onSelect: (ChoiceAction) -> Unit,
    private val colors: CandidateColors,
    private val verticalPadding: Dp,
    private val typography: KeyboardSkin,
    private val fontSize: TextUnit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Reads by position, so an index beyond state.candidates throws.
        val candidate = state.candidates[index]
        val isFirst = index == 0
        // Width is clamped between the touch-target size and the panel width, and text that does
        // not fit is ellipsized.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(
                    min = Dimens.touchTargetSize.dp,
                    max = Dimens.panelWidth.dp,
                )
                .keyboardPressClickable(
                    role = Role.Button,
                    onClick = remember(index, onSelect, state, candidate) {
                        // Because this is remembered on index, callback, state and candidate, the
                        // click handler is reused across recompositions until one of them changes.
                        CandidateCallback(onSelect, index, state, candidate)
                    },
                )
                .padding(horizontal = 2.dp),
            contentAlignment = Alignment.Center,
        ) {
            // colors.text and colors.background are converted to ULong and used as packed Color
            // values for the first entry only.
            AdaptiveCandidateText(
                text = candidate.text,
                color = if (isFirst) Color(colors.text.toULong()) else typography.textColor.copy(alpha = 0.78f),
                fontSize = fontSize,
                modifier = Modifier
                    .clip(RoundedCornerShape(Dimens.marginStandard.dp))
                    .background(if (isFirst) Color(colors.background.toULong()) else Color.Transparent)
                    .padding(horizontal = Dimens.spacingMedium.dp, vertical = verticalPadding),
                fontWeight = if (isFirst) FontWeight.SemiBold else FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
