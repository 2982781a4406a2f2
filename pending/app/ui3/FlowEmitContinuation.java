/*
 * Continuation for a suspending emit on the flow field. When resumed, it stores the result and
 * sets the sign bit of stateLabel. It then calls flow.emit(null, this) again, so emit can resume
 * from its saved label.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {
    public Object result;
    public int stateLabel;
    public final J3.N flow;
    public FlowEmitContinuation(J3.N flowCollector, Continuation continuation) {
        super(continuation);

        this.flow = flowCollector;

    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Set the sign bit of the label before re-entering emit
        this.stateLabel |= Integer.MIN_VALUE;
        return flow.emit(null, this);
    }
}
