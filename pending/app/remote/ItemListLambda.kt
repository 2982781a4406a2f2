package app.remote

import common.unwrapResult
import app.config2.MessageNotification
import network.NetworkClient
import result.requireData

class ItemListLambda(
    private val source: AuthRepository,
) : suspend (String) -> List<MessageNotification> {
    override suspend operator fun invoke(scene: String): List<MessageNotification> {
        // The session step runs to completion before the messages request is built.
        source.ensureSessionSafely().unwrapResult()
        val response = NetworkClient.create2 {
            NetworkClient.requireClient()
                .create(ApiService::class.java)
                .messages()
        }

        return response.requireData<List<MessageResponseDto>>().map { dto ->
            MessageNotification(
                messageId = dto.id.toString(),
                content = dto.content,
                notifyTime = dto.notifyTime,
                title = dto.title,
                isRead = dto.status.equals("READ", ignoreCase = true),
            )
        }.filter {
            // Blank ids are dropped, and distinctBy keeps the first of each repeated id, so every
            // messageId appears once in the result.
            !it.messageId.isBlank()
        }.distinctBy { it.messageId }
    }
}
