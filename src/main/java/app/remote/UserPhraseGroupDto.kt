/*
 * Serializable user phrase group; defaults let any field be absent when decoded.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class UserPhraseGroupDto(
    val id: Long = 0,
    val groupName: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
)
