/*
 * Holds the suspended-call state for CollectorAdapter.handleState. L$0 keeps a ClientSession
 * across the suspension. On resumption, invokeSuspend saves the result, sets the top bit of label
 * and calls handleState again with this continuation.
 */
package feature.mine.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.flow.CollectorAdapter;
import app.remote.ClientSession;

public final class SuspendingCallContinuation extends ContinuationImpl {
    public ClientSession L$0;
    public Object result;
    public int label;
    public final CollectorAdapter this$0;

    public SuspendingCallContinuation(CollectorAdapter collectorAdapter, Continuation continuation) {
        super(continuation);
        this.this$0 = collectorAdapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleState(null, this);
    }
}
