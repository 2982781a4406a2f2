/*
 * Serializable phrase page of default and custom groups, each list empty when missing.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class PhrasePageResponseDto(
    val defaultGroups: List<PhraseGroupViewDto> = emptyList(),
    val customGroups: List<UserPhraseGroupViewDto> = emptyList(),
)
