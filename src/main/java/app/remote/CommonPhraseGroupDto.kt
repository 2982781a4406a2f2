/*
 * Serializable phrase group record in which every field has a default, so kotlinx.serialization
 * treats each field as optional and fills in any missing one, with groups enabled unless stated.
 */
package app.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.remote.CommonPhraseGroupDto")
data class CommonPhraseGroupDto(
    val id: Long = 0L,
    val groupName: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true
)
