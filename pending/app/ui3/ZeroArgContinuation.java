/*
 * Suspension frame for CommonUtils.awaitWithTimeout; on resume it stores the value, sets the
 * resumed bit and re-enters awaitWithTimeout with itself.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ZeroArgContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return CommonUtils.awaitWithTimeout(0L, null, null, null, this);
    }

    public ZeroArgContinuation(Continuation continuation) {
        super(continuation);
    }
}
