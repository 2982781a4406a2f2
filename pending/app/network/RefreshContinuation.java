package app.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for ApiClient.refresh. On resume it stores the incoming value, sets the sign bit of
 * label and calls refresh again with null and this object.
 */
public final class RefreshContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final ApiClient client;

    public RefreshContinuation(ApiClient apiClient, ContinuationImpl continuation) {
        super(continuation);
        this.client = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.refresh(null, this);
    }
}
