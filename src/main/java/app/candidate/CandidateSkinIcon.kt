package app.candidate

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.keyboard.ui.KeyVisuals
import app.keyboard.ui.KeyboardKeyLayouts
import app.skin.KeyboardAction
import app.ui.parseColor

/**
 * A bar button's icon: the fallback icon in the skin's tint for this action (its candidateIcons entry), else in the
 * keyboard's label colour; size is in dp.
 */
@Composable
fun candidateSkinIcon(action: KeyboardAction, visuals: KeyVisuals, contentDescription: String, size: Float, fallback: ImageVector) {
    val tint = visuals.resolvedSkin?.document?.candidateIcons?.get(action.id)?.iconTint?.let(::parseColor)
        ?: KeyboardKeyLayouts.LocalKeyboardSkin.current.textColor
    Icon(fallback, contentDescription, Modifier.size(size.dp), tint = tint)
}
