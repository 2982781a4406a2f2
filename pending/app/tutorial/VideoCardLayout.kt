/*
 * Lays out one tutorial video card, choosing between two arrangements from the card's available
 * width and the text scale. Narrow cards or large text get a padded column with the title above a
 * right-aligned watch label. Otherwise a row places the title beside a fixed 99 by 96 dp box
 * holding a mirrored hand image, with the watch label on top. Content extends
 * BoxWithConstraintsScope, so it must be called inside a BoxWithConstraints, which supplies
 * maxWidth.
 */
package app.tutorial

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ggdfwl.imezmsrf.R

class VideoCardLayout(
    private val title: String,
    private val index: Int
) {
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Stack vertically on narrow cards or when large font scaling makes the title too tall
        val textOnly = maxWidth < 320.dp || with(LocalDensity.current) { 26.sp.toDp() } > 34.dp
        // The 34 dp limit matches the title's 34 sp line height; with linear font scaling, 26 sp
        // passes it once the scale exceeds about 1.31, since 26 × 1.31 ≈ 34.
        if (textOnly) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 96.dp)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    color = currentColors().textColor(),
                    fontSize = 26.sp,
                    lineHeight = 34.sp,
                    fontWeight = FontWeight.Medium,
                )
                TutorialWatchLabel(index, Modifier.align(Alignment.End))
            }
            // Returning here stops the row layout below from also being emitted.
            return
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 96.dp)
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the title whatever width the 99 dp box leaves, and the vertical
            // padding adds spacing that the row's start-only padding does not.
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 12.dp),
                color = currentColors().textColor(),
                fontSize = 26.sp,
                lineHeight = 34.sp,
                fontWeight = FontWeight.Medium,
            )
            Box(
                modifier = Modifier.width(99.dp).height(96.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Offsetting 9 dp right makes the 94.848 dp image reach about 103.8 dp, past the
                // box's 99 dp width, because offset moves drawing without changing layout size;
                // the negative scaleX mirrors the image horizontally.
                Image(
                    painter = painterResource(R.drawable.tutorial_phone_hand),
                    contentDescription = null,
                    modifier = Modifier
                        .width(94.848.dp)
                        .height(78.250.dp)
                        .offset(x = 9.dp, y = 3.125.dp)
                        .scale(scaleX = -1f, scaleY = 1f),
                    contentScale = ContentScale.Fit,
                )
                // Placed after the image, so it draws on top of it, at the box's start edge.
                TutorialWatchLabel(index)
            }
        }
    }
}
