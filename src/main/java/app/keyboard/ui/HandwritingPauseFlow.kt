/*
 * Animates to 1 over 300 ms with fast-out-slow-in easing, only when a pointer-down position is
 * recorded; otherwise it returns at once.
 */
package app.keyboard.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

suspend fun animateOnPress(animatable: Animatable<Float, *>, pointerDownPosition: MutableState<Offset?>) {
  val offset = pointerDownPosition.value
  if (offset != null) {
    val anim = tween<Float>(
      durationMillis = 300,
      easing = FastOutSlowInEasing
    )
    animatable.animateTo(1f, anim)
  }
}
