/*
 * Banner payload in which every property has a default, so any of them may be absent from the
 * input. Only description can be null.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class TutorialBannerDto(
    val id: Long = 0,
    val title: String = "",
    val description: String? = null,
    val imageUrl: String = "",
    val jumpUrl: String = "",
    val enabled: Boolean = true,
)
