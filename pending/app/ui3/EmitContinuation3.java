/*
 * Continuation frame for TransformingCollector.emit: it keeps the resumed result and a label, and
 * when resumed calls emit again with a null value and itself as the continuation, so emit reads
 * its saved state here.
 */
package app.ui3;

import app.flow.TransformingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation3 extends ContinuationImpl {
    public final TransformingCollector collector;
    public Object result;
    public int label;

    public EmitContinuation3(TransformingCollector transformingCollector, Continuation continuation) {
        super(continuation);
        this.collector = transformingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
