/*
 * Draws a fixed-size card whose look depends on selected. A selected card is white with square
 * corners. An unselected one uses checkColor with 20dp rounded corners and, when action is
 * non-null, a close control pinned to the top end. Content stacks from the top start.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class RepeatAction(
    private val selected: Boolean,
    private val width: Float,
    private val height: Float,
    private val content: @Composable () -> Unit,
    private val action: (() -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        val shape = RoundedCornerShape(if (selected) 0.dp else 20.dp)
        // Clipping before the background makes the fill follow the rounded shape, and width and
        // height are taken as dp values.
        Box(
            modifier = Modifier
                .width(width.dp)
                .height(height.dp)
                .clip(shape)
                .background(if (selected) Color.White else checkColor),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                content()
            }
            val current = action
            if (!selected && current != null) {
                // This is placed after the Column inside the Box, so the close control draws over
                // the content.
                close(current, Modifier.align(Alignment.TopEnd))
            }
        }
    }
}
