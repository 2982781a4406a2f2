/*
 * Suspension frame for OneClickLoginRepository.verify; invokeSuspend saves the resume value, sets
 * the resumed bit on label and calls verify again with this frame.
 */
package app.ui3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VerifyContinuation extends ContinuationImpl {
    public final OneClickLoginRepository owner;
    public Object result;
    public int label;
    public VerifyContinuation(OneClickLoginRepository owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.owner.verify(null, this);
    }
}
