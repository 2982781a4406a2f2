/*
 * Saves the paused state of ActionSource.handle so it can continue after suspending.
 */
package app.ui3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation3 extends ContinuationImpl {

    public Object result;
    public int label;
    public final ActionSource source;

    public RetryContinuation3(ActionSource actionSource, ContinuationImpl continuation) {
        super(continuation);
        this.source = actionSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit marks a resumption, and the lower bits hold the step.
        this.label |= Integer.MIN_VALUE;
        // The argument is null because handle reads what it needs from this object.
        return this.source.handle(null, this);
    }
}
