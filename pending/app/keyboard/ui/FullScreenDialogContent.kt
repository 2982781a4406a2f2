/*
 * Draws a full-screen layer whose taps run onClick, with a strip anchored to the bottom center and
 * filled with the scrim color. heightProvider returns the strip height in pixels, converted to dp
 * on each composition, and minHeight is used as the scrim's alpha rather than as a height.
 */
package app.keyboard.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import app.ime.util.ImeMath

class FullScreenDialogContent(
    private val onClick: () -> Unit,
    private val heightProvider: () -> Int,
    private val minHeight: Float,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        val density = LocalDensity.current
        val h = heightProvider()
        // Negative heights clamp to zero, so a provider returning -5 gives a 0.dp strip.
        val heightDp = with(density) { (if (h < 0) 0 else h).toDp() }
        val width = Modifier.fillMaxSize()
        // Keyed on onClick, so a new pointer handler is made only when onClick changes.
        val tapHandler = remember(onClick) { ClickPointerHandler(onClick, 0) }
        val pointerInput = width.pointerInput(onClick, tapHandler)
        val backgroundColor = ImeMath.currentColors.scrimColor().copy(alpha = minHeight)
        Box(modifier = pointerInput) {
          Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(heightDp).background(backgroundColor))
        }
    }
}
