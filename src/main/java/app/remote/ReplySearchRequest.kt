/*
 * Request body for a reply search; @Required writes scriptType into the output even when it holds
 * its default.
 */
package app.remote

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
internal data class ReplySearchRequest(
    val inputText: String,
    val tagIds: List<String>,
    @Required val scriptType: String = "REPLY",
)
