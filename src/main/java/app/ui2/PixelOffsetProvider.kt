/*
 * Holds a float offset and rounds each coordinate to whole pixels when invoked. The Density
 * argument is ignored.
 */
package app.ui2

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class PixelOffsetProvider (
     offsetx : Float,
     offsety : Float
) : Function1<Density, IntOffset> {
    val offsetX: Float

    val offsetY: Float

    init {
        offsetX = offsetx
        offsetY = offsety
    }

    /**
     * roundToInt rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
     */
    override operator fun invoke(density: Density): IntOffset = IntOffset(x = offsetX.roundToInt(), y = offsetY.roundToInt())
}
