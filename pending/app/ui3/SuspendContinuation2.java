/*
 * Saves the paused state of ResultClassifier.classify: two actions, a TaskHandle, the last result
 * and the step label.
 */
package app.ui3;

import app.data.TaskHandle;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class SuspendContinuation2 extends ContinuationImpl {
    public Function0 firstAction;
    public Function0 secondAction;
    public TaskHandle handle;
    public Object result;
    public int label;

    public SuspendContinuation2(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit marks this as a resumption, and the lower bits keep the step
        // reached.
        this.label |= Integer.MIN_VALUE;
        // The three arguments are null because classify restores them from this object's fields.
        return ResultClassifier.classify(null, null, null, this);
    }
}
