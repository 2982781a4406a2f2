/*
 * Writes a measured size or text position into a MutableIntState, with mode selecting which value
 * is read from the incoming object.
 */
package app.ui2

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.Measured
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.IntSize
import app.util3.AppUtils2

internal class MeasureToIntStateLambda(private val state: MutableIntState, private val mode: Int) :
    Function1<Any, Any> {
    override operator fun invoke(value: Any): Any {
        when (mode) {
            // Mode 0 only reads the stored value back instead of writing it.
            0 -> {
                value as Measured
                return state.intValue
            }

            1 -> {
                val layout = value as TextLayoutResult
                // Stores the vertical midpoint of the first line, so a top of 4 and a bottom of 20
                // give 12.
                state.intValue = AppUtils2.roundFloatToInt(
                    (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f,
                )
            }

            2 -> state.intValue = (value as IntSize).width
            // Mode 3 and any unknown mode both store the height.
            3 -> state.intValue = (value as IntSize).height
            else -> state.intValue = (value as IntSize).height
        }
        return Unit
    }
}
