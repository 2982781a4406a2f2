/*
 * Serializable phrase whose absent fields default to zero, empty text and enabled.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class CommonPhraseDto(
    val id: Long = 0,
    val groupId: Long = 0,
    val phraseText: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true
)
