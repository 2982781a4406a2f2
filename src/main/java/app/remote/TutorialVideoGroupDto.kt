/*
 * Serializable video group descriptor; missing fields decode to defaults, including enabled true.
 */
package app.remote

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class TutorialVideoGroupDto(
    val id: Long = 0,
    val groupName: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
)
