/*
 * Continuation for ApiClient.fetch that carries its fields across suspensions. Each resume stores
 * the incoming value, sets the sign bit of label and calls fetch again with false, null and this
 * object.
 */
package app.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class FetchContinuation extends ContinuationImpl {

    public boolean retried;

    public Function1 block;

    public SessionManagement session;

    public String path;

    public ApiResult outcome;

    public String url;

    public Object result;

    public int label;

    public final ApiClient client;

    public FetchContinuation(ApiClient apiClient, ContinuationImpl continuation) {
        super(continuation);
        this.client = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in the sign bit leaves the lower bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.client.fetch(false, null, this);
    }
}
