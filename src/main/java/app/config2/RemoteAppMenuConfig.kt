/*
 * Serializable menu lists, mine and settings; each stays null when absent from the input.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class RemoteAppMenuConfig(
    val mine: List<RemoteMenuItem>? = null,
    val settings: List<RemoteMenuItem>? = null,
)
