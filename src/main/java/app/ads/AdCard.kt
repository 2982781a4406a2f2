/*
 * Lays out an ad slot and computes a grid column count from width. AdCard puts the caller's
 * content in a 16:9 framed box and draws the label after it, so the label sits on top. spanCount
 * divides the clamped width by a minimum column width and never returns less than one.
 */
package app.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.ui.TextStyles

/** Advertisement card: [content] in a bordered 16:9 slot with an ad label at the top start. */
@Composable
fun AdCard(modifier: Modifier, content: @Composable BoxScope.() -> Unit) {
    // One shape feeds both clip and border, so the fill and the outline share the same corners.
    val shape = RoundedCornerShape(4.dp)
    Box(modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // Height follows width: a slot 320dp wide is 180dp tall.
        Box(
            Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(shape)
                .background(Color(ImeMath.currentColors().colors.surface).copy(alpha = .8f))
                .border(1.dp, Color.White.copy(alpha = .6f), shape),
            content = {
                content()
                Text(
                    "广告",
                    style = TextStyles.supporting(14.sp),
                    fontSize = 14.sp,
                    color = AppTextColors.supportingColor(),
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                        .background(AppTextColors.badgeBackgroundColor(), RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                )
            }
        )
    }
}

/** Width-based count, never below 1. */
fun spanCount(availableWidth: Int, minColumnWidth: Float, edgeGutter: Float): Float {
    // A zero or negative column width cannot be divided by, so one column is returned instead.
    if (minColumnWidth <= 0f) return 1f
    // Example: width 1080, column 300 and gutter 0.5 give 3.6 − 1 = 2.6. A negative width or
    // gutter counts as zero.
    return (maxOf(availableWidth, 0) / minColumnWidth - maxOf(edgeGutter, 0f) * 2).coerceAtLeast(1f)
}
