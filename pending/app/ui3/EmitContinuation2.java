/*
 * Saves the paused state of the collector's emit call and re-enters emit with itself on each
 * resumption.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation2 extends ContinuationImpl {

    public Object result;
    public int label;
    public final J3.N collector;

    public EmitContinuation2(J3.N transformingCollector, Continuation continuation) {
        super(continuation);
        this.collector = transformingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of label marks this as a resumption, while the lower bits keep the
        // step.
        this.label |= Integer.MIN_VALUE;
        // The emitted value is passed as null because emit resumes from the state saved in this
        // object.
        return this.collector.emit(null, this);
    }
}
