/*
 * After 3000 ms, completes prefetch attemptId as not ready, with state PREFETCH_TIMEOUT.
 */
package quicklogin.ui

import app.coroutines.scope.CoroutineBuilders

internal suspend fun prefetchTimeoutCoroutine(attemptId: Long) {
    CoroutineBuilders.delay(3000L)
    YidunQuickLoginManager.completePrefetch(
        attemptId,
        YidunQuickLoginReadiness(
            isReady = false,
            state = ImeInputState.PREFETCH_TIMEOUT,
            null,
        ),
    )
}
