/*
 * Skin record encoded and decoded by SkinDtoSerializer, whose fallback values mirror these
 * defaults; every field except remark is non-null.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable(with = SkinDtoSerializer::class)
data class SkinDto(
    val id: Long = 0L,
    val skinName: String = "",
    val imageUrl: String = "",
    val resource: String = "",
    val resourceUrl: String = "",
    val vipLevel: Int = 0,
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
    val remark: String? = null
)
