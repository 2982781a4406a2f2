/*
 * Awaits and returns the manager's prefetch readiness result.
 */
package quicklogin.ui

internal suspend fun fetchResultCoroutine(): YidunQuickLoginReadiness =
    YidunQuickLoginManager.prefetchReadiness().await()
