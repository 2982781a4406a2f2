/*
 * Draws a slider's 20dp circular thumb whose fill and border follow the shape flag. When the flag
 * is true, it uses the theme's accent fill with a 4dp border in color; when false, the neutral
 * fill with a gray border. The slider state argument is not read.
 */
package app.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.colors.ThemePalette
import app.ime.util.ImeMath

class SliderThumb(
    val shape: Boolean,
    val color: Color
) : Function3<SliderState, Composer, Int, Unit> {
    override fun invoke(it: SliderState, composer: Composer, changed: Int) {
        // Runs the body only when shouldExecute allows it for these change bits; otherwise the
        // previous output is kept via skipToGroupEnd.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -27806676, changed, -1,
                    "com.example.newime.core.ui.FidelitySlider.<anonymous>.<anonymous> (FidelitySlider.kt:111)"
                )
            }
            val value = Modifier.size(20.dp)
            val fill: Color
            if (shape) {
                // Each branch sits in its own replace group with a distinct key because each calls
                // currentColors; the single endReplaceGroup below closes whichever group was
                // opened. The palette must be a ThemePalette or the cast throws.
                composer.startReplaceGroup(-952406473)
                fill = Color((ImeMath.currentColors(composer, 0).palette as ThemePalette).accentColor)
            } else {
                composer.startReplaceGroup(-952405414)
                fill = Color((ImeMath.currentColors(composer, 0).palette as ThemePalette).neutralColor)
            }
            composer.endReplaceGroup()
            Spacer(
                value
                    .background(color = fill, shape = CircleShape)
                    .border(
                        border = BorderStroke(
                            width = 4.dp,
                            color = if (shape) color else Color.Gray
                        ),
                        shape = CircleShape
                    ),
                composer,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
