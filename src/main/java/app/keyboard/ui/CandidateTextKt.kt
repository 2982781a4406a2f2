/*
 * Draws candidate text on one line, shrinking it to fit when there is room to shrink. It also
 * turns a size token and an optional line height into a font size, and computes the contrast
 * between two colours when one is drawn over the other.
 */
package app.keyboard.ui

import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

@Composable
fun AdaptiveCandidateText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight?,
    textAlign: TextAlign = TextAlign.Start,
    overflow: TextOverflow
) {
    val density = LocalDensity.current
    // The floor is 16sp or 20dp at this density, whichever is smaller, and it never exceeds the
    // requested size.
    val minFontSize = minTextUnit(16.sp, with(density) { 20.dp.toSp() })
    val lowerBound = minTextUnit(minFontSize, fontSize)
    val autoSize = remember(lowerBound, fontSize) {
        // When the requested size is already at or below the floor, no auto-sizing is set and the
        // text keeps fontSize. Otherwise it steps down by 1sp from fontSize toward the floor until
        // the line fits.
        if (lowerBound != fontSize) {
            TextAutoSize.StepBased(
                minFontSize = lowerBound,
                maxFontSize = fontSize,
                stepSize = 1.sp
            )
        } else {
            null
        }
    }
    BasicText(
        text = text,
        modifier = modifier,
        style = TextStyle(
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = textAlign,
            lineHeight = 1.2.em
        ),
        overflow = overflow,
        softWrap = false,
        maxLines = 1,
        autoSize = autoSize
    )
}

fun getCandidateTextSize(token: Int, density: Density, lineHeight: Dp?): TextUnit {
    // The token is clamped to 25..100 and mapped at 22/55 sp per unit, so 55 gives 22sp. The
    // lowest token, 25, would give 10sp and is raised to 12sp.
    val fontSizeSp = (token.coerceIn(25, 100).times(22.0f) / 55.0f).coerceIn(12.0f, 40.0f).sp
    if (lineHeight == null) return fontSizeSp
    // The font size is capped so that a 1.2× line still fits within the given height.
    val lineHeightDp = with(density) { (lineHeight / 1.2f).toSp() }
    return minTextUnit(fontSizeSp, lineHeightDp)
}

/**
 * Uses the WCAG contrast-ratio formula, giving values from 1 to 21. The overlay is composited onto
 * base before its luminance is taken, while baseLuminance is used as passed rather than computed
 * from base.
 */
fun contrastRatio(baseLuminance: Float, base: Color, overlay: Color): Float {
    val overlayLuminance = overlay.compositeOver(base).luminance()
    val max = maxOf(overlayLuminance, baseLuminance)
    val min = minOf(overlayLuminance, baseLuminance)
    return (max + 0.05f) / (min + 0.05f)
}
