/*
 * Traces a closed outline clockwise. The outline is a full-width band running from y 0 down to
 * effectiveTopRadius, with rounded top corners, plus a tab that hangs from that band down to the
 * bottom edge between clampedStart and clampedEnd. Every radius and both tab bounds are clamped to
 * the size first, so each quadratic corner stays inside the box.
 */
package app.keyboard.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.min

class TabShapeBuilder(
    private val topRadius: Float,
    private val bottomRadius: Float,
    private val tabStart: Float,
    private val tabWidth: Float,
    private val cornerRadius: Float
) : Function3<Path, Size, LayoutDirection, Unit> {
    override fun invoke(path: Path, size: Size, direction: LayoutDirection) {
        val width = size.width
        val height = size.height
        val effectiveTopRadius = topRadius.coerceAtMost(height)
        // With topRadius 40 and height 30, the band is 30 tall and this radius is at most 15.
        val effectiveBottomRadius = bottomRadius.coerceAtMost(effectiveTopRadius / 2f)
        val clampedStart = tabStart.coerceIn(0f, width)
        // The end never comes before the start: tabStart 90 with tabWidth 30 in a width of 100
        // gives a tab from 90 to 100.
        val clampedEnd = (clampedStart + tabWidth).coerceIn(clampedStart, width)
        val bottomTabRadius = effectiveBottomRadius.coerceAtMost((clampedEnd - clampedStart) / 2f)
        // This rounds the band's lower outer corner; when the tab starts at x 0 it is zero, so the
        // tab's side continues the band's side without a curve.
        val startAbsorb = min(effectiveBottomRadius, clampedStart)
        val endAbsorb = min(effectiveBottomRadius, width - clampedEnd)
        val bodyBottom = height - effectiveTopRadius - bottomTabRadius
        val availableTabHeight = bodyBottom.coerceAtLeast(0f)
        // The fillet where the band meets the tab is limited by the tab height and by the flat
        // stretch left between the tab and the band's corner curve.
        val startRiseRadius = min(min(cornerRadius, availableTabHeight), clampedStart - startAbsorb)
        val endRiseRadius = min(min(cornerRadius, availableTabHeight), width - clampedEnd - endAbsorb)

        path.moveTo(effectiveBottomRadius, 0f)
        path.lineTo(width - effectiveBottomRadius, 0f)
        path.quadraticTo(width, 0f, width, effectiveBottomRadius)
        path.lineTo(width, effectiveTopRadius - endAbsorb)
        path.quadraticTo(width, effectiveTopRadius, width - endAbsorb, effectiveTopRadius)
        // The end fillet turns from the band's lower edge down into the tab's right side.
        path.lineTo(clampedEnd + endRiseRadius, effectiveTopRadius)
        path.quadraticTo(clampedEnd, effectiveTopRadius, clampedEnd, endRiseRadius + effectiveTopRadius)
        path.lineTo(clampedEnd, height - bottomTabRadius)
        path.quadraticTo(clampedEnd, height, clampedEnd - bottomTabRadius, height)
        path.lineTo(clampedStart + bottomTabRadius, height)
        path.quadraticTo(clampedStart, height, clampedStart, height - bottomTabRadius)
        path.lineTo(clampedStart, effectiveTopRadius + startRiseRadius)
        path.quadraticTo(clampedStart, effectiveTopRadius, clampedStart - startRiseRadius, effectiveTopRadius)
        path.lineTo(startAbsorb, effectiveTopRadius)
        path.quadraticTo(0f, effectiveTopRadius, 0f, effectiveTopRadius - startAbsorb)
        path.lineTo(0f, effectiveBottomRadius)
        path.quadraticTo(0f, 0f, effectiveBottomRadius, 0f)
        path.close()
    }
}
