/*
 * Suspension frame for J3.N.emit: it stores the resume value, flags itself as resumed and calls
 * emit again with itself so the collector continues where it stopped.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectContinuation extends ContinuationImpl {
    public final J3.N collector;
    public Object result;
    public int label;
    public FlowCollectContinuation(J3.N collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.collector.emit(null, this);
    }
}
