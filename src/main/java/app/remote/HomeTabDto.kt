/*
 * Serializable home tab record; every field has a default, so absent fields decode to it.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class HomeTabDto(
    val id: Long = 0,
    val tabCode: String = "",
    val tabName: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
)
