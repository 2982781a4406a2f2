/*
 * Serializable menu entry; text fields default to empty and enabled defaults to true.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class RemoteMenuItem(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val enabled: Boolean = true
)
