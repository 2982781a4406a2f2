/*
 * Continuation frame for a suspended TransformingCollector.emit call. On resumption it saves the
 * result, sets the sign bit of label, and re-enters emit with itself as the continuation and null
 * as the value.
 */
package feature.mine.ui;

import app.flow.TransformingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation2 extends ContinuationImpl {
    public Object result;
    public int label;
    public final TransformingCollector flow;

    public EmitContinuation2(TransformingCollector flow, Continuation $completion) {
        super($completion);
        this.flow = flow;
    }

    public final Object invokeSuspend(Object p1) {
        this.result = p1;
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit((Object) null, this);
    }
}
