/*
 * Serializable video material entry; every field has a default, so payloads that lack some keys
 * still decode.
 */
package app.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.remote.MemberVideoMaterialDto")
data class MemberVideoMaterialDto(
    val coverUrl: String = "",
    val videoUrl: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true
)
