/*
 * Suspends until the given session finishes, but only in Replace mode and only when a session
 * exists.
 */
package app.ui3

import app.coroutines.scope.ReplaceSession

internal class ReplaceCompletionRunner(
        private val mode: ReplaceMode,
        private val session: ReplaceSession?
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (mode == ReplaceMode.Replace) {
            session?.join()
        }
    }
}
