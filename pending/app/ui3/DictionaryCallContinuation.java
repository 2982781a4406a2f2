/*
 * Saves the paused state of DictionaryUpdater.runCall, namely the callback, the last result and
 * the step label.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class DictionaryCallContinuation extends ContinuationImpl {
    public Function0 callback;
    public Object result;
    public int label;

    public DictionaryCallContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks this as a resumption by setting the top bit of label.
        this.label |= Integer.MIN_VALUE;
        // Both arguments are null because runCall reads its saved callback from this object.
        return DictionaryUpdater.runCall(null, null, this);
    }
}
