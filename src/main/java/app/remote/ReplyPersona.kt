/*
 * Serializable reply persona tag whose fields all default, with enabled true and deleted false.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class ReplyPersona(val id: Long = 0L, val tagCode: String = "", val tagName: String = "", val sortOrder: Int = 0, val enabled: Boolean = true, val deleted: Boolean = false) {
  internal companion object
}
