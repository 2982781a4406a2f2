/*
 * Frame resumed for app.ime.util2.H.q: it stores the result, sets the sign bit of state and
 * re-enters q with two null arguments and itself.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CoroutineContinuation extends ContinuationImpl {
    public Object result;
    public int state;

    public CoroutineContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return app.ime.util2.H.q(null, null, this);
    }
}
