/*
 * Runs the service's reply repository in the IME preload phase with a query callback and discards
 * any ordinary failure.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService
import image.cache.PreloadPhase
import java.util.concurrent.CancellationException

internal suspend fun ImePreloadCoroutine2(service: ComposeImeService) {
    try {
        service.aiReplyRepository.withPhase(PreloadPhase.ImePreload, continuationCallback = ImeQueryCallback(service, 11))
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the calling coroutine still stops, since the broad catch
        // below would otherwise absorb it.
        throw error
    } catch (_: Exception) {
    }
}
