/*
 * Keeps the suspended progress of MemberPurchaseManager.loadMemberInfo, with flag and state as
 * saved locals. On resume it stores the value, sets label's sign bit and calls loadMemberInfo
 * again with null, false and this object.
 */
package app.remote;

import image.cache.PreloadPhase;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BoolResumeContinuation extends ContinuationImpl {
    public boolean flag;
    public PreloadPhase state;
    public Object result;
    public final MemberPurchaseManager owner;
    public int label;

    public BoolResumeContinuation(MemberPurchaseManager manager, Continuation c) {
        super(c);
        owner = manager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.loadMemberInfo(null, false, this);
    }
}
