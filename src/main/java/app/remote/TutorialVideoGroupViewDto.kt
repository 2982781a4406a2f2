/*
 * Serializable group with its videos; absent fields become null and an empty list.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class TutorialVideoGroupViewDto(
    val group: TutorialVideoGroupDto? = null,
    val videos: List<TutorialVideoDto> = emptyList(),
)
