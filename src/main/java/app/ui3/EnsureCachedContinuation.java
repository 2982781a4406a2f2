/*
 * Suspension frame for OneClickLoginRepository.ensureCached, keeping the owner, resume value and
 * label; invokeSuspend marks the frame resumed and calls ensureCached again with it.
 */
package app.ui3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EnsureCachedContinuation extends ContinuationImpl {
    public final OneClickLoginRepository owner;
    public Object result;
    public int label;
    public EnsureCachedContinuation(OneClickLoginRepository owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.owner.ensureCached(null, this);
    }
}
