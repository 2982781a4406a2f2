/*
 * Saves the state of a suspended TransformingCollector.emit call; on resume it stores the result,
 * sets the top bit of label to mark the re-entry, and calls emit again with itself as the
 * continuation.
 */
package app.ui.settings;

import app.flow.TransformingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TransformingCollector flow;

    public EmitContinuation(TransformingCollector flow, Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label = this.label | Integer.MIN_VALUE;

        return this.flow.emit(null, this);
    }
}
