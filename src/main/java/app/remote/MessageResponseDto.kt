/*
 * Serializable message record in which every field has a default, so missing keys still decode.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class MessageResponseDto(
    val id: Long = 0L,
    val title: String = "",
    val content: String = "",
    val notifyTime: String = "",
    val status: String = "",
)
