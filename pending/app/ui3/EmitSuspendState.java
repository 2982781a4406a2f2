/*
 * Continuation frame for a suspending TransformingCollector.emit call. On resumption it saves the
 * resume value, marks its label and calls emit again with itself, so emit can continue from the
 * frame.
 */
package app.ui3;

import app.flow.TransformingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitSuspendState extends ContinuationImpl {
    public Object result;
    public final TransformingCollector collector;
    public int label;

    public EmitSuspendState(TransformingCollector transformingCollector, Continuation continuation) {
        super(continuation);
        this.collector = transformingCollector;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the frame as resumed. The callee can then pick up this frame
        // instead of allocating a new one.
        this.label |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
