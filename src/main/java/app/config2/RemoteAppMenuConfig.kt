package app.config2

import kotlinx.serialization.Serializable

/**
 * Null default keeps an absent key distinguishable from an empty list.
 */
@Serializable
data class RemoteAppMenuConfig(
    val mine: List<String>? = null,
    val settings: List<String>? = null,
)
