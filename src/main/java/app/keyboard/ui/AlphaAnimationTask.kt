/*
 * Moves an Animatable alpha to a target value.
 */
package app.keyboard.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateAlpha(animatable: Animatable<Float, *>, targetAlpha: Float) {
    // A fade to zero, or a start from zero or below, snaps at once; other moves take 850 ms
    // linearly.
    if (targetAlpha <= 0f || animatable.value <= 0f) animatable.snapTo(targetAlpha)
    else animatable.animateTo(
        targetAlpha, tween(
            850,
            easing = LinearEasing
        )
    )
}
