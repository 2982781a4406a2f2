/*
 * Same resumption pattern as the other J3.N frames: on resume, result takes the incoming value,
 * label gets its sign bit set, and collector.emit is re-entered with a null value and this frame.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuationThird extends ContinuationImpl {
    public final J3.N collector;

    public Object result;

    public int label;

    public FlowEmitContinuationThird(J3.N collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
