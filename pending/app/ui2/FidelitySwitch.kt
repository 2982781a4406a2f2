/*
 * Draws a 40×22 dp switch on a Canvas. The thumb progress animates between 0 and 1 from checked,
 * and the switch shrinks slightly while pressed. When onCheckedChange is given, the Box becomes a
 * toggleable Switch with a 48 dp minimum touch area, and it shares one interaction source so
 * presses drive the scale. Without a callback it is a fixed-size, non-interactive indicator. When
 * disabled, it is drawn at 38% alpha.
 */
package app.ui2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.ime.util.ImeMath
import app.misc.AppUtils2

@Composable
fun FidelitySwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = ImeMath.currentColors()
    val interactionSource = remember { MutableInteractionSource() }
    // The pressed state comes from the same interactionSource that is handed to toggleable, so it
    // can only become true when onCheckedChange is non-null.
    val isPressed by interactionSource.collectIsPressedAsState()
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1f,
        animationSpec = tween(80),
        label = "switchPress"
    )
    // Kept as the State object rather than a delegated Float, so the remembered draw lambda keys
    // on the same instance across every animation frame.
    val thumbProgress = animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = tween(120),
        label = "switchThumb"
    )
    val haptic = AppUtils2.rememberInteractionHapticFeedback()
    // An interactive switch gets at least 48×48 dp for touch while the drawn Canvas stays 40×22
    // dp, pinned to the Box's end by CenterEnd.
    val sizeModifier = if (onCheckedChange != null) Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp) else Modifier.size(40.dp, 22.dp)
    val clickableModifier = if (onCheckedChange != null) {
        // Rebuilt only when the haptic or the callback changes, so toggleable receives the same
        // handler across ordinary recompositions.
        val onToggle = remember(haptic, onCheckedChange) {
            ThemeToggleHandler(hapticFeedback = haptic, onCheckedChange, 0)
        }
        // Indication is null, so there is no ripple; the 0.97 press scale is the only visual press
        // feedback.
        Modifier.toggleable(
            value = checked,
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Switch,
            onValueChange = onToggle,
        )
    } else {
        Modifier
    }
    Box(
        modifier = modifier
            .then(sizeModifier)
            .then(clickableModifier)
            .scale(pressScale)
            .alpha(if (enabled) 1f else 0.38f),
        contentAlignment = Alignment.CenterEnd
    ) {
        val drawSwitch = remember(checked, colors, thumbProgress) {
            DialogLambda(0, colors, checked, thumbProgress)
        }
        Canvas(
            modifier = Modifier.size(40.dp, 22.dp),
            onDraw = drawSwitch,
        )
    }
}
