/*
 * A RetryableCall that holds an outcome that has already failed. The constructor wraps the
 * throwable in a single ExchangeResult, which both getResult and getLastResult return. isReady is
 * always false. Asking it for a request, to cancel or to retry throws IllegalStateException.
 */
package app.net.call;

public final class FailedCall implements RetryableCall {
    public final ExchangeResult result;

    public FailedCall(Throwable th) {
        // Same shape as the result QueueTask builds when getLastResult throws: the call itself, no
        // second value, and the throwable.
        result = new ExchangeResult(this, null, th, 2);
    }

    @Override // app.net.call.RetryableCall
    public final Request2 getRequest() {
        throw new IllegalStateException("unexpected call");
    }

    @Override // app.net.call.RetryableCall
    public final ExchangeResult getResult() {
        return result;
    }

    @Override // app.net.call.RetryableCall
    public final void cancel() {
        throw new IllegalStateException("unexpected cancel");
    }

    @Override // app.net.call.RetryableCall
    public final RetryableCall retry() {
        throw new IllegalStateException("unexpected retry");
    }

    @Override // app.net.call.RetryableCall
    public final ExchangeResult getLastResult() {
        return result;
    }

    @Override // app.net.call.RetryableCall
    public final boolean isReady() {
        return false;
    }
}
