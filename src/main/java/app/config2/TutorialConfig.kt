/*
 * Serializable tutorial settings: notice text, a banner and a video list, all defaulting to empty.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class TutorialConfig(
    val notice: String = "",
    val banner: TutorialBanner = TutorialBanner(),
    val videos: List<TutorialVideoConfig> = emptyList()
)
