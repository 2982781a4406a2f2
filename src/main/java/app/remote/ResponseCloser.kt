/*
 * Closes the given response and ignores the cause and coroutine context it receives.
 */
package app.remote

import okhttp3.Response
import kotlin.coroutines.CoroutineContext

internal object ResponseCloser : Function3<Throwable, Response, CoroutineContext, Unit> {
    override fun invoke(
        cause: Throwable,
        value: Response,
        context: CoroutineContext
    ) {
        value.close()
    }
}
