/*
 * Sends feedback through ApiService with trimmed content and a contact that becomes null when
 * blank after trimming.
 */
package app.remote

import app.network.ApiResponse
import app.network.ValmetiaNetwork

suspend fun submitReply(content: String, contact: String): ApiResponse<Unit> =
    ValmetiaNetwork.requireClient().create(ApiService::class.java).sendFeedback(
        FeedbackRequestDto(content = content.trim(), contact = contact.trim().ifBlank { null }),
    )
