/*
 * Acts as a suspend callback for each preload phase: it reads the current session and, only if its
 * token is blank, has the preloader run session setup for that phase.
 */
package app.remote

import common.unwrapResult
import image.cache.ImagePreloader
import image.cache.PreloadPhase

internal class OcrSessionCollector(
    private val owner: AuthRepository,
    private val flow: ImagePreloader
) : suspend (PreloadPhase?) -> Unit {
    override suspend operator fun invoke(
        phase: PreloadPhase?
    ) {
        val currentSession = owner.sessionManager.current()
        // Only establish a session when none is present yet.
        if (
            currentSession.token.isBlank()
        ) {
            flow.preload(phase) { owner.ensureSessionSafely().unwrapResult() }
        }
    }
}
