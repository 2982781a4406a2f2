/*
 * Serializable agreement entry. Every field has a default, so any field may be absent from input.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class Document(
    val title: String = "",
    val label: String = "",
    val url: String = "",
    val version: String = "",
    val requiresAcceptance: Boolean = false
)
