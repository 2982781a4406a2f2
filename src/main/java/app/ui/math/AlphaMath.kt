package app.ui.math

/** Opacity arithmetic for drawn shapes. */
object AlphaMath {
    /** The opacity between min (fraction 0) and max (fraction 1), scaled by the colour's own opacity. */
    fun blend(fraction: Float, min: Float, max: Float, alpha: Float): Float =
        ((min + (max - min) * fraction.coerceIn(0f, 1f)) * alpha).coerceIn(0f, 1f)
}
