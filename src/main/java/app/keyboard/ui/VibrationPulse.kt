/*
 * Holds one vibration step's duration and optional amplitude; toString prints it as Pulse.
 */
package app.keyboard.ui

data class VibrationPulse(
    val durationMillis: Long,
    val amplitude: Int?,
) {
    override fun toString(): String = "Pulse(durationMillis=$durationMillis, amplitude=$amplitude)"
}
