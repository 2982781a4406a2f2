package app.remote

import app.network.AppNetwork

suspend fun submitReply(content: String, contact: String): Result<Unit> =
    AppNetwork.requireClient().getService<ApiService>().sendFeedback(
        FeedbackRequestDto(content = content.trim(), contact = contact.trim().ifBlank { null }),
    )
