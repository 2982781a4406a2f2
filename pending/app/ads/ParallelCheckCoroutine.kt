/*
 * Races a job awaiting the flow against a splash-attempt job. The result is false if the await job
 * wins, and the attempt's own Boolean if the attempt wins.
 */
package app.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.selects.select

internal suspend fun CoroutineScope.parallelCheck(
    awaitData: Flow<Boolean>,
    splashAttempt: () -> Any,
    LifecycleStateLogger: (Any?) -> Any,
    DestroyedOrResumedPredicate: (Any?) -> Any
): Boolean {
    // UNDISPATCHED runs the await block in the caller's thread up to its first suspension, before
    // attemptJob is even created.
    val awaitJob = async(
        start = CoroutineStart.UNDISPATCHED,
        block = AwaitDataCoroutine(awaitData)
    )
    // This job uses the default start mode, so it is dispatched rather than run in place.
    val attemptJob = async(block = SplashAttemptCoroutine(splashAttempt, LifecycleStateLogger, DestroyedOrResumedPredicate))
    // The first job to complete decides the result; both are cancelled afterwards
    return try {
        select<Boolean> {
            // An await win is passed to LifecycleStateLogger and always maps to false, whatever
            // the flow produced.
            awaitJob.onAwait { result ->
                LifecycleStateLogger(result)
                false
            }
            attemptJob.onAwait { it }
        }
    } finally {
        // Cancelling the losing job matters because an unfinished async child would otherwise keep
        // the enclosing scope from completing.
        attemptJob.cancel()
        awaitJob.cancel()
    }
}
