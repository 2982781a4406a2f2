/*
 * Rescales content laid out for a fixed base width so it fills the available width, by multiplying
 * the density by maxWidth / baseWidth and handing RepeatAction a height in those base units.
 */
package app.ui2

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

internal class DensityScaleContent(
    private val baseWidth: Float,
    private val defaultHeight: Float,
    private val fitContent: Boolean,
    private val density: Density,
    private val content: @Composable () -> Unit,
    private val action: () -> Unit,
) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // For example, a maxWidth of 360 with a baseWidth of 180 gives a scale of 2.
        val scale = maxWidth.value / baseWidth
        val visibleHeight = if (constraints.hasBoundedHeight) {
            maxHeight.value / scale
        } else {
            defaultHeight
        }
        val contentHeight = if (fitContent) {
            visibleHeight
        } else {
            // Without fitContent the height is capped at defaultHeight, so 400 / 2 = 200 visible
            // against a default of 150 gives 150.
            minOf(defaultHeight, visibleHeight)
        }
        CompositionLocalProvider(
            LocalDensity provides
                Density(
                    density = density.density * scale,
                    fontScale = density.fontScale,
                ),
        ) {
            RepeatAction(fitContent, baseWidth, contentHeight, content, action)
        }
    }
}
