package app.network;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for ApiClient.validate. On resume it sets the sign bit of label and calls validate
 * again with null and this object.
 */
public final class ValidateContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final ApiClient client;

    public ValidateContinuation(ApiClient apiClient, ContinuationImpl continuation) {
        super(continuation);
        this.client = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object objA = this.client.validate(null, this);
        // The suspension marker is returned as is, so the caller keeps waiting; any other value is
        // boxed into a kotlin Result.
        return objA == CoroutineSingletons.COROUTINE_SUSPENDED ? objA : new Result(objA);
    }
}
