/*
 * Holds two cubic-bezier easing curves that animations share.
 */
package app.ui

import androidx.compose.animation.core.CubicBezierEasing

/** The app's animation curves. */
object AppMotion {
    val Emphasized = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    /**
     * A y of 1.56 carries the motion past its end.
     */
    val Overshoot = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)
}
