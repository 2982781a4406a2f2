/*
 * Continuation frame for CommonUtils.retryOnCancel. It keeps the holder, block, timeout and label
 * across suspension points. When resumed it stores the result, sets the label's sign bit and calls
 * retryOnCancel again with itself.
 */
package app.ui3;

import app.flow.FlowHolder;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class SuspendStateHolder extends ContinuationImpl {
    public FlowHolder holder;
    public Function1 block;
    public int label;
    public Object result;
    public long timeout;

    public SuspendStateHolder(Continuation continuation) {
        super(continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells the callee that this frame is resuming, so its saved fields are
        // reused.
        this.label |= Integer.MIN_VALUE;
        return CommonUtils.retryOnCancel(null, null, this);
    }
}
