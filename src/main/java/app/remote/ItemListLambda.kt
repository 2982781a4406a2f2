/*
 * Ensures the session, fetches messages through a retrying call, and maps each DTO to a
 * MessageNotification.
 */
package app.remote

import app.io.closeable.requireData
import app.io.closeable.unwrapResult
import app.network.ValmetiaNetwork
import app.config2.MessageNotification

class ItemListLambda(
    private val source: AuthRepository,
) : suspend (String) -> List<MessageNotification> {
    override suspend operator fun invoke(scene: String): List<MessageNotification> {
        source.ensureSessionSafely().unwrapResult()
        val response = ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.requireClient()
                .create(ApiService::class.java)
                .fetchMessages()
        }

        // read is true only for the status READ in any letter case. Every other status maps to
        // false.
        return response.requireData<List<MessageResponseDto>>().map { dto ->
            MessageNotification(
                id = dto.id.toString(),
                content = dto.content,
                time = dto.notifyTime,
                title = dto.title,
                read = dto.status.equals("READ", ignoreCase = true),
            )
        }.filter {
            // Blank ids are dropped first, and then only the first notification for each id is
            // kept.
            !it.id.isBlank()
        }.distinctBy { it.id }
    }
}
