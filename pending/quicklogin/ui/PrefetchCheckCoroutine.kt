/*
 * Suspends until the signal completes, then always reports true.
 */
package quicklogin.ui

import app.coroutines.scope.CompletableSignal

internal suspend fun prefetchCheckCoroutine(attemptId: CompletableSignal): Boolean {
    attemptId.await()
    return true
}
