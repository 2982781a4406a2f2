/*
 * Serializable title and source pair for an emoji tab, with both strings defaulting to empty.
 */
package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name keeps the descriptor name independent of this Kotlin package.
 */
@Serializable
@SerialName("com.valmetia.newime.core.data.EmojiTabConfig")
data class EmojiTabConfig(
    val title: String = "",
    val source: String = ""
)
