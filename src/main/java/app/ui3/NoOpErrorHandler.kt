/*
 * An error callback that discards the throwable, value and context it receives.
 */
package app.ui3

import kotlin.coroutines.CoroutineContext

object NoOpErrorHandler : Function3<Throwable, Any?, CoroutineContext, Unit> {
    override fun invoke(p1: Throwable, p2: Any?, p3: CoroutineContext) {
        /* Intentionally ignored */
    }
}
