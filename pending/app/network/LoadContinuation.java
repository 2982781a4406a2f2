/*
 * Continuation for ApiClient.load. On resume it stores the incoming value, sets the sign bit of
 * label and calls load again with null and this object, keeping block alongside.
 */
package app.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class LoadContinuation extends ContinuationImpl {

    public Function1 block;

    public Object result;

    public int label;

    public final ApiClient client;

    public LoadContinuation(ApiClient apiClient, ContinuationImpl continuation) {
        super(continuation);
        this.client = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.load(null, this);
    }
}
