/*
 * Serializable user phrase record; all five fields default, with enabled true.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class UserPhraseDto(val id: Long = 0L, val groupId: Long = 0L, val phraseText: String = "", val sortOrder: Int = 0, val enabled: Boolean = true) {
  internal companion object
}
