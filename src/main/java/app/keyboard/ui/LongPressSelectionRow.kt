/*
 * Draws the long-press candidates as a single row one key tall, with an equal-weight rounded cell
 * for each candidate. The highlight comes only from comparing each index with selectedIndex. A
 * selectedIndex outside 0..lastIndex, for example -1, highlights no cell, and an empty list draws
 * an empty row.
 */
package app.keyboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.KeyboardSkin

@Composable
internal fun LongPressSelectionRow(
    keyHeight: Dp,
    candidates: List<String>,
    selectedIndex: Int,
    palette: KeyboardSkin
) {
    // The surrounding box fills the space it is given and pins the row to the top-left corner.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The row is exactly keyHeight tall, and the 4dp vertical padding is taken from that
        // height.
        Row(
            modifier = Modifier
                .height(keyHeight)
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.Absolute.Left,
            verticalAlignment = Alignment.Top
        ) {
            // Each cell has weight 1, so with four candidates each one gets a quarter of the row's
            // width.
            candidates.forEachIndexed { index, candidate ->
                val background = if (index == selectedIndex) palette.successAccent else palette.keyBackground
                // Background and text colour change together, so the text of the selected cell
                // uses the matching accent content colour.
                val textColor = if (index == selectedIndex) palette.successAccentContent else palette.labelColor
                // Padding comes before clip and background, so the 2dp side gaps stay unpainted;
                // clip comes before background, so the fill gets rounded corners.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(horizontal = 2.dp, vertical = 0.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .background(background),
                    contentAlignment = Alignment.Center
                ) {
                    // The text size is fixed at 18sp and does not depend on keyHeight.
                    Text(candidate, color = textColor, fontSize = 18.sp)
                }
            }
        }
    }
}
