/*
 * Reply search result: a missing requestId decodes as an empty string, and missing candidates as
 * an empty list.
 */
package app.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.remote.ReplySearchResponse")
data class ReplySearchResponse(
    val requestId: String = "",
    val candidates: List<String> = emptyList(),
)
