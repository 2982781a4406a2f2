/*
 * Renders the candidate text size page as a column with a preview box above a slider, both driven
 * by one IntStateWatcher. The preview text is drawn at textColor with a line height from
 * lineHeightFor. The slider reads the watcher's current int value and sends drags to a remembered
 * SliderValueChange, then calls sizeState.commit once a drag ends.
 */
package app.ui.settings

import app.ime.util.currentColors
import app.ui.lineHeightFor
import app.ui2.FidelitySlider
import app.ui2.IntStateWatcher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

// Candidate text size page: a preview box followed by the size slider.
class CandidateTextSizeLambda(
    val sizeState: IntStateWatcher,
    val textColor: TextUnit,
) {
    /**
     * The ColumnScope argument is not read. The content lays itself out in its own Column, and an
     * instance is called like a function.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // heightIn gives the preview a floor of 181dp but lets it grow, so large sizes still
            // fit while small sizes keep the box from collapsing.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 181.dp)
                    .background(currentColors().surfaceContainer, RoundedCornerShape(12.dp))
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "你好，我们是快写输入法",
                    color = currentColors().onSurface,
                    fontSize = textColor,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = lineHeightFor(textColor),
                )
            }
            // FidelitySlider takes a Float value, so the stored Int is converted here.
            val currentSize = sizeState.state.intValue.toFloat()
            val range = 25.0f..100.0f
            val labels = listOf("小", "中", "大")
            // Two boundary positions go with three step labels. Both lie between 0 and 1, unlike
            // the 25 to 100 value range.
            val steps = listOf(0.3110465f, 0.68604654f)
            // Keying remember on sizeState keeps one SliderValueChange per watcher across
            // recompositions instead of creating a new callback each time.
            FidelitySlider(
                value = currentSize,
                onValueChange = remember(sizeState) { SliderValueChange(sizeState, 0) },
                valueRange = range,
                stepLabels = labels,
                label = "候选字体大小",
                boundaryPositions = steps,
                onValueChangeFinished = sizeState::commit,
                interactionSource = sizeState.interactionSource,
            )
        }
    }
}
