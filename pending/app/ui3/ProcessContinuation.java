/*
 * Suspension frame for CollectionUtils.process; resuming stores the value, flags the frame as
 * resumed and re-enters process with it.
 */
package app.ui3;

import app.speech.CollectionUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class ProcessContinuation extends ContinuationImpl {
    /**
     * Nothing in this class writes these fields; they are public so the code driving this frame
     * can keep its state in them across suspensions.
     */
    public Function1 transform;
    public int count;
    public int index;
    public int start;
    public int end;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return CollectionUtils.process(null, this);
    }

    public ProcessContinuation(Continuation completion) {
        super(completion);
    }
}
