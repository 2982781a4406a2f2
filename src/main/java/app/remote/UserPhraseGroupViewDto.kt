/*
 * Pairs an optional group with its phrases, defaulting to null and an empty list.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class UserPhraseGroupViewDto(
    val group: UserPhraseGroupDto? = null,
    val phrases: List<UserPhraseDto> = emptyList(),
)
