/*
 * Draws the button at the end of the candidate bar, picking its image from a CandidateAction: a
 * collapse image, a themed arrow or a clear image. The class holds its inputs as fields and is
 * invoked as a composable, so callers build it once and then call it like a function.
 */
package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.KeyboardSkin
import com.ggdfwl.imezmsrf.R

internal class CandidateEndButtonContent(
    private val mode: CandidateAction,
    private val appearance: KeyboardSkin,
    private val size: Dp,
    private val rotation: Float
) {
    @Composable
    operator fun invoke() {
        when (mode) {
            // HideKeyboard ignores size and rotation: it is always 36 dp and turned a quarter turn
            // counterclockwise.
            CandidateAction.HideKeyboard -> Image(
                painter = painterResource(R.drawable.redesign_keyboard_collapse),
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .graphicsLayer(rotationZ = -90f)
            )

            // Only this branch applies rotation and tints with the skin's label color.
            CandidateAction.ToggleCandidates -> Icon(
                imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier
                    .size(size)
                    .graphicsLayer { rotationZ = rotation },
                tint = appearance.labelColor
            )

            CandidateAction.ClearSuggestions -> Image(
                painter = painterResource(R.drawable.keyboard_candidate_clear),
                contentDescription = null,
                modifier = Modifier.size(size)
            )
        }
    }
}
