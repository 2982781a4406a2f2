/*
 * Serializable pair of a title and a video URL, both empty when missing.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class TutorialVideoConfig(
    val title: String = "",
    val videoUrl: String = "",
)
