/*
 * Serializable voice panel look: optional button assets and colors, with waveform and timer colors
 * defaulting to the same hex string.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable
data class SkinVoicePanel(
    val idleButtonAsset: String? = null,
    val recordingButtonAsset: String? = null,
    val waveformColor: String = "#FF4F1F",
    val timerColor: String = "#FF4F1F",
    val promptColor: String? = null,
    val countdownColor: String? = null,
)
