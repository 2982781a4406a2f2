/*
 * Performs one attempt of a caller-driven retry loop and returns true when the loop should stop.
 * The attempt's result is stored only then.
 */
package app.ui3

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull

suspend fun delayedRetry(
    isFirstAttempt: Ref.BooleanRef,
    shouldRetry: () -> Boolean,
    timeoutMillis: Long,
    lastResult: Ref.ObjectRef<Boolean?>,
    attempt: suspend () -> Boolean,
): Boolean {
    // Later attempts only run while a retry is still wanted.
    if (!isFirstAttempt.element && !shouldRetry()) {
        // Stopping here leaves lastResult untouched.
        return true
    }
    isFirstAttempt.element = false
    // A timeout yields null and cancellation is rethrown. Other errors yield null while a retry is
    // still wanted, and are rethrown otherwise.
    val result = try {
        withTimeoutOrNull(timeoutMillis) {
            attempt()
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        if (!shouldRetry()) throw error else null
    }
    // For example, if the attempt returns false while shouldRetry stays true, done is false and
    // lastResult is unchanged.
    val done = result == true || !shouldRetry()
    if (done) lastResult.element = result
    return done
}
