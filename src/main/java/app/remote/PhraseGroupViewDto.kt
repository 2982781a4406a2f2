/*
 * Serializable pair of an optional phrase group and its phrases, which default to empty.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class PhraseGroupViewDto(
    val group: CommonPhraseGroupDto? = null,
    val phrases: List<CommonPhraseDto> = emptyList()
)
