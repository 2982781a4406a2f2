/*
 * Draws a painter at a fixed size and offset inside a draw scope, clipped to the scope's bounds,
 * as a reusable draw callback.
 */
package app.ui2

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp

internal class PainterDrawAction(
    private val offsetX: Dp,
    private val offsetY: Dp,
    private val painter: Painter,
    private val sizeWidth: Dp,
    private val sizeHeight: Dp,
) : (DrawScope) -> Unit {
    /**
     * Dp values are converted with the scope's density on each call; for example, an 8 dp offset
     * becomes 16 px at density 2.
     */
    override fun invoke(scope: DrawScope) {
        // With default arguments the clip covers the whole scope, so anything shifted past its
        // edges is cut off.
        scope.clipRect {
            translate(offsetX.toPx(), offsetY.toPx()) {
                with(painter) {
                    draw(Size(sizeWidth.toPx(), sizeHeight.toPx()))
                }
            }
        }
    }
}
