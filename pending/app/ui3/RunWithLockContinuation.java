/*
 * Suspension frame for OneClickLoginRepository.runWithLock; on resume it records the value, sets
 * the resumed flag and calls runWithLock again with itself.
 */
package app.ui3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class RunWithLockContinuation extends ContinuationImpl {
    public final OneClickLoginRepository owner;
    public Object result;
    public int label;
    /**
     * These fields are set from outside this class, so runWithLock can keep its values here across
     * a suspension.
     */
    public OneClickLoginConfiguration state;
    public P3.a_2 job;
    public Function1 callback;
    public long startTime;
    public int savedInt;

    public RunWithLockContinuation(OneClickLoginRepository owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.owner.runWithLock(0L, null, this);
    }
}
