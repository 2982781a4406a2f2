/*
 * Drives one quick-login attempt. It waits up to 1000 ms for the prefetch signal, clears the SDK's
 * cached data, awaits prefetch readiness, and then starts the one-pass flow. A timeout, a null
 * appContext, a throwing clear, a not-ready result, or a finishing or destroyed activity instead
 * ends the attempt through completeWithResult.
 */
package quicklogin.ui

import app.coroutines.scope.CompletableSignal
import app.coroutines.scope.CoroutineBuilders
import com.netease.nis.quicklogin.QuickLogin

internal suspend fun clearCacheCoroutine(
    attemptId: Long,
    callbacks: QuickLoginUnavailable,
    quickLogin: QuickLogin,
    prefetchResult: CompletableSignal,
) {
    // On timeout withTimeoutOrNull yields null, which maps to false; otherwise
    // prefetchCheckCoroutine returns true.
    val prefetchSucceeded = CoroutineBuilders.withTimeoutOrNull(1000L) { prefetchCheckCoroutine(prefetchResult) } ?: false

    if (!prefetchSucceeded) {
        YidunQuickLoginManager.completeWithResult(attemptId, callbacks)
        return
    }

    val ctx = YidunQuickLoginManager.appContext
    if (ctx == null) {
        YidunQuickLoginManager.completeWithResult(attemptId, callbacks)
        return
    }

    val cleared = try {
        quickLogin.clearScripCache(ctx)
        true
    } catch (e: Throwable) {
        false
    }
    if (!cleared) {
        YidunQuickLoginManager.completeWithResult(attemptId, callbacks)
        return
    }

    val readiness = YidunQuickLoginManager.prefetchReadiness().await() as YidunQuickLoginReadiness
    // If the stored request is missing or has a different id, the function returns without calling
    // completeWithResult.
    val attempt = (YidunQuickLoginManager.preLoginRequest)?.takeIf { it.id == attemptId }
    if (attempt == null) {
        return
    }

    if (!readiness.isReady || attempt.activity.isFinishing || attempt.activity.isDestroyed) {
        YidunQuickLoginManager.completeWithResult(attemptId, callbacks)
        return
    }

    YidunQuickLoginManager.timeoutJob = null
    YidunQuickLoginManager.startOnePass(quickLogin, attempt)
}
