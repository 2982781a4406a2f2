/*
 * Waits two seconds; if nobody has claimed the handle yet, it claims it, clears its reference and
 * signals a timeout.
 */
package app.ads

import app.adload.AdHandle
import kotlinx.coroutines.delay

suspend fun AdHandle.awaitTimeout() {
    delay(2000L)
    if (claimed.compareAndSet(false, true)) { ref.set(null); runner(CoreIntent.TimeoutEvent) }
}
