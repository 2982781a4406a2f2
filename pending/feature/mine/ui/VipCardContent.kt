/*
 * Draws a card body inside a BoxWithConstraints: a faded, blurred glow image sits behind two
 * composable slots, which are stacked in a column or placed in a row. The choice compares a
 * minimum row width, built from the insets and spacing, against maxWidth. Both arrangements put
 * the secondary slot before the primary one, with the same padding and minimum height.
 */
package feature.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ggdfwl.imezmsrf.R

/**
 * The insets and spacing feed only the width check below, not the padding the layouts apply.
 */
internal class VipCardContent(
    val startInset: Dp,
    val endInset: Dp,
    val spacing: Dp,
    val primaryContent: @Composable () -> Unit,
    val secondaryContent: @Composable () -> Unit,
) {

    @Composable
    fun BoxWithConstraintsScope.Content() {
        Box(
            modifier = Modifier.matchParentSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Emitted first so it draws beneath the later slots; requiredSize lets it exceed the
            // card bounds instead of being squeezed to fit.
            Image(
                modifier = Modifier
                    .requiredSize(207.198.dp, 422.959.dp)
                    .offset((-7.657).dp, (-44.816).dp)
                    .rotate(103.52f)
                    .blur(4.dp)
                    .graphicsLayer(alpha = 0.5f),
                painter = painterResource(R.drawable.figma_mine_glow),
                contentDescription = null,
                alignment = Alignment.BottomCenter,
                contentScale = ContentScale.FillBounds,
            )
        }

        // Stack the contents vertically when a single row would not fit.
        val minimumHorizontalRowWidth =
            spacing * 2 +
                (46.dp + (startInset + endInset))
        // Example: startInset 16.dp, endInset 16.dp and spacing 8.dp give 16 + (46 + 32) = 94.dp,
        // so a maxWidth of 90.dp picks the column and 100.dp picks the row.
        val usesVerticalLayout = minimumHorizontalRowWidth > maxWidth

        if (usesVerticalLayout) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp)
                    .padding(horizontal = 19.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Nested so the secondary slot's children keep 4.dp between themselves, while the
                // outer column puts 12.dp before the primary slot.
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    secondaryContent()
                }

                primaryContent()
            }

            // Exits early so the row below is not emitted as well.
            return
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 100.dp)
                .padding(horizontal = 19.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives this column whatever width the primary slot leaves, so the primary
            // slot keeps its own measured size.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                secondaryContent()
            }

            primaryContent()
        }
    }
}
