/*
 * Waits a bounded time on a wrapped Future and maps the result onto AwaitOutcome: a timeout
 * becomes TIMED_OUT and any other failure becomes FAILED.
 */
package speech

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class FutureResult(
    private val future: Future<*>,
) : ResultAwaiter {
    override fun await(timeoutMs: Long): AwaitOutcome {
        // A negative timeout throws here, before the try, so the exception reaches the caller.
        require(timeoutMs >= 0L)
        return try {
            // A null result or one that is not an AwaitOutcome throws here and is caught below as
            // FAILED.
            future.get(timeoutMs, TimeUnit.MILLISECONDS)!! as AwaitOutcome
        } catch (e: TimeoutException) {
            AwaitOutcome.TIMED_OUT
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            AwaitOutcome.FAILED
        } catch (e: Throwable) {
            AwaitOutcome.FAILED
        }
    }
}
