/*
 * Serializable tutorial payload with an optional banner and video groups that default to empty.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class TutorialResponseDto(
    val banner: TutorialBannerDto? = null,
    val videoGroups: List<TutorialVideoGroupViewDto> = emptyList(),
)
