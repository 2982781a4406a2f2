/*
 * Saves the paused state of ActionSource.process, meaning the request, the last result and the
 * step label, so the call can continue from where it stopped.
 */
package app.ui3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ActionProcessContinuation extends ContinuationImpl {

    public ActionRequest request;
    public Object result;
    public int label;
    public final ActionSource source;

    public ActionProcessContinuation(ActionSource actionSource, ContinuationImpl continuation) {
        super(continuation);
        this.source = actionSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label before re-entering process, which leaves the lower bits
        // holding the step number.
        this.label |= Integer.MIN_VALUE;
        // Both arguments are passed as null because process reads its inputs back from this
        // object.
        return this.source.process(null, null, this);
    }
}
