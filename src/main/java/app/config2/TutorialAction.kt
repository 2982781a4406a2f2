/*
 * Serializable tutorial action with type, title and URL, defaulting to empty.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class TutorialAction(
    val type: String = "",
    val title: String = "",
    val url: String = "",
)
