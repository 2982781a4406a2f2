/*
 * Serializable reading entry with id, title, cover and video URLs, sort order and enabled flag.
 */
package app.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent fields decode as zero or empty, but enabled defaults to true.
 */
@Serializable
@SerialName("com.valmetia.newime.core.data.remote.VoiceReadingDto")
internal data class VoiceReadingDto(
    val id: Long = 0,
    val title: String = "",
    val coverUrl: String = "",
    val videoUrl: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
)
