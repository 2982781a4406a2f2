/*
 * Draws stroke paths keyed by StrokeToken onto a Compose canvas in the map's iteration order, with
 * the skin's text color. On each pass it picks the visible boundary from the draw and erase states
 * and skips every token outside it. The map is a plain LinkedHashMap that Compose does not
 * observe, so revision must be bumped after it changes.
 */
package app.keyboard.ui

import android.os.Trace
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.unit.Dp
import app.ui.KeyboardSkin
import app.dispatch.HandwritingInputBoundary
import app.dispatch.StrokeToken
import java.util.LinkedHashMap

/**
 * 手写轨迹的 Canvas 绘制回调：单点画圆点，连续轨迹按圆头描边绘制路径。
 */
internal class HandwritingDrawer(
    val strokes: LinkedHashMap<StrokeToken, OffsetPath>,
    val strokeWidth: Dp,
    val revision: MutableIntState,
    val drawState: State<HandwritingInputBoundary>,
    val eraseState: State<HandwritingInputBoundary>,
    val drawTheme: KeyboardSkin
) : (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit {
    override fun invoke(drawScope: androidx.compose.ui.graphics.drawscope.DrawScope) {
        // Properties are copied to locals once so the whole pass uses the same map, width and
        // skin.
        val currentStrokes = strokes
        val currentStrokeWidth = strokeWidth
        val currentTheme = drawTheme
        with(drawScope) {
            // 读取 revision，使轨迹变化时触发重绘
            @Suppress("UNUSED_EXPRESSION") revision.intValue
            // An empty map skips boundary resolution and the trace section entirely.
            if (currentStrokes.isNotEmpty()) {
                // Resolved per draw pass, so a change in either state takes effect on the next
                // frame.
                val visibleBoundary = KeyboardKeyLayouts.resolveChoice(drawState, eraseState)
                // The finally block ends the trace section even when drawing throws, keeping begin
                // and end calls paired.
                Trace.beginSection("IME.HandwritingDraw")
                try {
                    val width = currentStrokeWidth.toPx()
                    // One Stroke with round cap and join is built per pass and shared by every
                    // path drawn below.
                    val stroke = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = width,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round
                    )
                    currentStrokes.forEach { (token, path) ->
                        // Only the boundary's own strokes after its cleared epochs are drawn (SessionHolder.validToken's rule).
                        if (token.root != visibleBoundary.owner || token.epoch <= visibleBoundary.clearedThrough) return@forEach
                        // Paths with closed false are drawn as a filled dot at origin, radius half
                        // the stroke width: 4dp at density 2 is 8px wide, so the radius is 4px.
                        if (!path.closed) {
                            drawCircle(currentTheme.textColor, width / 2f, androidx.compose.ui.geometry.Offset(path.origin))
                        } else {
                            drawPath(path.path, color = currentTheme.textColor, style = stroke)
                        }
                    }
                } finally {
                    Trace.endSection()
                }
            }
        }
    }
}
