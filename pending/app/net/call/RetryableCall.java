package app.net.call;

public interface RetryableCall {

    /** Returns the call's request. */
    Request2 getRequest();

    ExchangeResult getResult();

    /** Cancels the call. */
    void cancel();

    /** Retries the call. */
    RetryableCall retry();

    /**
     * May throw; QueueTask turns that into a failed result.
     */
    ExchangeResult getLastResult();

    boolean isReady();
}
