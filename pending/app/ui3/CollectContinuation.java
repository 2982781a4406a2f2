/*
 * Suspended-call frame for emitter: on resumption it stores the value in result, sets the sign bit
 * of state and re-enters emitter.emit with a null value and itself.
 */
package app.ui3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
    public final J3.N emitter;
    public Object result;
    public int state;

    public CollectContinuation(J3.N emitter, Continuation continuation) {
        super(continuation);
        this.emitter = emitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }
}
