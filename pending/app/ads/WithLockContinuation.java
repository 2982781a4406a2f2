/*
 * Saves the state of AdSessionManager.withLock across a suspension, keeping the Function1 to run
 * under the lock. It re-enters withLock on the owner with itself.
 */
package app.ads;

import kotlin.jvm.functions.Function1;

public final class WithLockContinuation extends n3.c_2 {
    public Function1 L$0;
    public Object result;
    public int label;
    public final AdSessionManager owner;

    public WithLockContinuation(AdSessionManager owner, l3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the re-entry as a resumption.
        this.label = (this.label | Integer.MIN_VALUE);
        return this.owner.withLock(null, this);
    }
}
