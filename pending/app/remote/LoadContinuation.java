/*
 * Holds the suspended progress of awaitOcrService. On resume it records the value, sets label's
 * sign bit and calls awaitOcrService again with 0L, null and this object.
 */
package app.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public LoadContinuation(Continuation c) {
        super(c);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return OcrUploadUtils.awaitOcrService(0L, null, this);
    }
}
