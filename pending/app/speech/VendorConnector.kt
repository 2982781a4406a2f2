/*
 * Builds a vendor engine and recorder on one dispatcher lane and waits a bounded time for the
 * outcome. connect claims an owner token under lock, wraps the dispatcher in a VendorLease and
 * submits mode 0 of CallbackAction. It then waits on the returned handle. The result and any
 * teardown pass back through an ActionInvoker that both threads guard with its own monitor.
 */
package app.speech

import app.action.ActionInvoker
import java.util.concurrent.TimeUnit

internal class VendorConnector {
    private val lock = Any()
    private val dispatcher: AsrEngine = NativeAdLoader()
    /**
     * 2_000 ms becomes 2_000_000_000 ns when passed to await.
     */
    private val startTimeoutMillis = 2_000L
    /**
     * While this is set, another connect fails at once without touching the dispatcher.
     */
    private var owner: Any? = null

    /** Builds engine and recorder on the vendor lane; only one connection may be pending at a time. */
    fun <S : AutoCloseable, R : AutoCloseable, T> connect(
        start: () -> S,
        recorderFactory: () -> R,
        build: (S, R, VendorLease) -> T,
    ): Result<T> {
        val lease = synchronized(lock) {
            if (owner != null) return Result.failure(IllegalStateException("Xunfei vendor is busy"))
            val connectionOwner = Any().also { owner = it }
            VendorLease(dispatcher, LeaseReleaseAction(11, this, connectionOwner))
        }
        val deferred = ActionInvoker(2, false)
        // If submit itself throws, the lease is stopped before the failure is returned.
        val drainer = runCatching {
            dispatcher.submit(CallbackAction(deferred, lease, start, this, recorderFactory, build, 0))
        }.getOrElse { error ->
            lease.stopOnError(cancelPending = false)
            return Result.failure(error)
        }
        // On timeout, isComplete is set under the invoker's lock, so the lane worker closes
        // anything it builds afterwards. A cleanup already stored is taken here and submitted
        // through the lease; if that submit throws, for example because the lease was released,
        // the lease is stopped instead.
        if (!drainer.await(TimeUnit.MILLISECONDS.toNanos(startTimeoutMillis))) {
            val cancelAction = synchronized(deferred) {
                deferred.isComplete = true
                (deferred.activationCallback as CleanupAction?).also { deferred.activationCallback = null }
            }
            cancelAction?.let {
                runCatching { lease.submit(it) }
                    .onFailure { lease.stopOnError(cancelPending = false) }
            }
            return Result.failure(IllegalStateException("Xunfei construction unavailable"))
        }
        @Suppress("UNCHECKED_CAST")
        val output = synchronized(deferred) { deferred.outputValue as Result<T>? }
        return output ?: Result.failure(IllegalStateException("Xunfei construction unavailable"))
    }

    companion object {
        /**
         * Closes every closeable even after one throws, because runCatching is evaluated before &&
         * ok. The result is true only if all of them closed. For example, with a throwing,
         * closeAll(a, b) still closes b and returns false; with no arguments it returns true.
         */
        fun closeAll(vararg closeables: AutoCloseable): Boolean =
            closeables.fold(true) { ok, closeable ->
                runCatching { closeable.close() }.isSuccess && ok
            }
    }
}
