/*
 * Holds a vibration's duration in milliseconds and an optional amplitude.
 */
package app.ui2

data class InteractionVibrationEffect(
    val durationMillis: Long,
    val amplitude: Int?
)
