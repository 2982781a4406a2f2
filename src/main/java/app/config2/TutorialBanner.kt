/*
 * Serializable banner record whose fields all default, so input may omit any of them.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class TutorialBanner(
    val title: String = "",
    val imageUrl: String = "",
    val action: TutorialAction = TutorialAction(),
)
