/*
 * Draws barCount evenly spaced, vertically centred bars with round caps. Two sine waves of the bar
 * index, shifted in opposite directions by phaseState, set each bar's alpha and height. Heights
 * scale with amplitudeState and the canvas height, are largest in the middle, and stay between the
 * stroke width and the canvas height.
 */
package app.keyboard.ui

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import app.ui.math.AlphaMath
import kotlin.math.abs
import kotlin.math.sin

class WaveLinesDraw(
    private val barCount: Int,
    private val barColor: Color,
    private val phaseState: State<Number>,
    private val amplitudeState: State<Number>
) : Function1<DrawScope, Unit> {
    override fun invoke(p1: DrawScope) {
        with(p1) {
            val strokeDp = 3
            val strokeWidth = strokeDp.dp.toPx()

            val MIN_ALPHA = 0.28f
            val MAX_ALPHA = 0.72f
            val SPRING = 0.55f

            val count = barCount
            val centerCoef = 0.5f
            // With 5 bars, mid is 2, giving center weights 0, 0.5, 1, 0.5, 0.
            val mid = (count - 1).toFloat() * centerCoef
            val totalBarWidth = strokeWidth * count.toFloat()
            // Leftover width is split among count-1 gaps so the outer bars sit at the edges, e.g.
            // width 100px with 5 bars of 6px gives gap 17.5px.
            val gap = (size.width - totalBarWidth) / (count - 1)
            val phase = phaseState.value.toFloat()
            val amp = amplitudeState.value.toFloat()
            for (i in 0 until count) {
                // 1 for the middle bar, falling towards 0 at both edges
                val center = 1f - abs(i.toFloat() - mid) / mid
                val s1 = (sin(i.toFloat() * 0.72f + phase) + 1f) / 2f
                val s2 = (sin(i.toFloat() * 1.17f + (-phase)) + 1f) / 2f
                // The weights 0.28 and 0.72 add up to 1, so wave stays in 0..1; s1=1, s2=0 gives
                // 0.72.
                val wave = s2 * MIN_ALPHA + s1 * MAX_ALPHA
                val basePx = strokeDp.dp.toPx()
                // The factor runs from 0.45 at wave 0 to 1.0 at wave 1; e.g. amp 0.5, height 40px,
                // center 1, wave 1 gives 20px plus the stroke width.
                var h = (SPRING * wave + 0.45f) * (amp * size.height * center) + basePx
                if (h > size.height) {
                    h = size.height
                }
                val cx = i.toFloat() * (strokeWidth + gap) + strokeWidth / 2f
                drawLine(
                    barColor.copy(alpha = AlphaMath.blend(wave, MIN_ALPHA, MAX_ALPHA, barColor.alpha)),
                    Offset(cx, (size.height - h) / 2f),
                    Offset(cx, (size.height + h) / 2f),
                    strokeWidth,
                    cap = StrokeCap.Round
                )
            }
        }
    }
}
