/*
 * Resumption frame for AppNavigationKt.checkStatusAfterAction: invokeSuspend stores the resumed
 * value in result, sets the sign bit of label and calls that function again with null and this
 * frame.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public ResultContinuation(Continuation $completion) {
        super($completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return AppNavigationKt.checkStatusAfterAction(null, this);
    }
}
