/*
 * One function object with two roles, chosen by state. State 0 draws into a DrawScope: a
 * half-opaque black scrim with a rounded cutout over the target bounds. Any other state takes a
 * Density and returns the bounds' top-left corner as a rounded IntOffset. Passing the wrong
 * argument type throws a ClassCastException.
 */
package app.ui2

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

class ScrimDrawer(
        rect: Rect,
        val state : Int
) : Function1<Any, Any> {
    val _targetBounds: Rect

    init {
        _targetBounds = rect
    }

    override operator fun invoke(p1: Any) : Any =
        when(state) {
            0 ->{
                // Dims everything and clears a rounded hole over the target bounds
                (p1 as DrawScope).run {
                drawRect(
                    color = Color.Black.copy(alpha = 0.5f))
                // BlendMode.Clear erases the scrim pixels inside the rounded rect, so the content
                // below shows through. The 8 dp corner radius is converted using the scope's
                // density.
                drawRoundRect(
                    color = Color.Transparent,
                    topLeft = Offset(_targetBounds.left, _targetBounds.top),
                    size = Size(width = _targetBounds.width, height = _targetBounds.height),
                    cornerRadius = CornerRadius(8.dp.toPx()),
                    blendMode = BlendMode.Clear
                )}
            }
            else -> {
                (p1 as Density).run {
                    IntOffset(
                        x = _targetBounds.left.roundToInt(), y = _targetBounds.top.roundToInt())
                }
            }
        }
}
