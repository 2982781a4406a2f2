/*
 * Suspends the caller for the given milliseconds using cancellable coroutine delay.
 */
package app.ui3

import kotlinx.coroutines.delay

internal suspend fun delaySuspend(timeMillis: Long) {
    delay(timeMillis)
}
