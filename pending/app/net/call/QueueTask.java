/*
 * Runs as a task that hands one call's latest result to a ResultRegistry. runOnce reads
 * getLastResult and turns any throwable from it into an ExchangeResult. It puts that result into
 * the registry's results only while the registry's calls still contain this call.
 */
package app.net.call;

import task.BaseTask;

public final class QueueTask extends BaseTask {
    public final RetryableCall call;
    public final ResultRegistry registry;

    public QueueTask(String str, RetryableCall retryableCall, ResultRegistry resultRegistry) {
        super(str, true);
        this.call = retryableCall;
        this.registry = resultRegistry;
    }

    @Override // task.BaseTask
    public final long runOnce() {
        try {
            ExchangeResult exchangeResult;
            RetryableCall retryableCall = this.call;
            try {
                // A failure here becomes a result carrying the throwable, so the registry still
                // receives an entry instead of the task failing.
                exchangeResult = retryableCall.getLastResult();
            } catch (Throwable th) {
                exchangeResult = new ExchangeResult(retryableCall, null, th, 2);
            }
            ResultRegistry resultRegistry = this.registry;
            // If the call is no longer tracked, its result is dropped. Both branches return the
            // same -1.
            if (resultRegistry.calls.contains(retryableCall)) {
                resultRegistry.results.put(exchangeResult);
                return -1L;
            }
            return -1L;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
