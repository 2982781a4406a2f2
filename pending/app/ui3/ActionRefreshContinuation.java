/*
 * Saves the paused state of ActionSource.refresh so it can continue after a suspension.
 */
package app.ui3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ActionRefreshContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final ActionSource source;

    public ActionRefreshContinuation(ActionSource actionSource, ContinuationImpl continuation) {
        super(continuation);
        this.source = actionSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit of label is set on each resumption and the lower bits keep the step; refresh
        // then reads the stored result from this object.
        this.label |= Integer.MIN_VALUE;
        return this.source.refresh(this);
    }
}
