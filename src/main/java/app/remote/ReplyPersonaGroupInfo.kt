/*
 * Group metadata whose defaults make a group decode as enabled and not deleted unless stated.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class ReplyPersonaGroupInfo(
    val groupCode: String = "",
    val groupName: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
    val deleted: Boolean = false,
)
