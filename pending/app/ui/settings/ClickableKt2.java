package app.ui.settings;

import app.flow.TransformingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation for a suspended emit call of the collector.
public final class ClickableKt2 extends ContinuationImpl {
    public Object result;
    public int label;
    public final TransformingCollector flow;

    public ClickableKt2(TransformingCollector flow, Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    /**
     * Flags the label as resumed, then calls emit again with this continuation.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells emit it is being re-entered with this continuation, so it resumes
        // from the saved label instead of starting over.
        this.label = this.label | Integer.MIN_VALUE;

        return this.flow.emit(null, this);
    }
}
