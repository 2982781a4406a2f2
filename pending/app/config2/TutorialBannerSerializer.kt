/*
 * Serializable tutorial banner with title, image URL and action, all defaulting when absent.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
private data class TutorialBanner(
    val title: String = "",
    val imageUrl: String = "",
    val action: TutorialAction = TutorialAction(),
)
