/*
 * Holds the suspended progress of MemberPurchaseManager.refreshMembership. On resume it records
 * the value, sets label's sign bit and calls refreshMembership with null and this object.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HomeLoadContinuation2 extends ContinuationImpl {
    public Object result;
    public final MemberPurchaseManager owner;
    public int label;

    public HomeLoadContinuation2(MemberPurchaseManager manager, ContinuationImpl c) {
        super(c);
        owner = manager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.refreshMembership(null, this);
    }
}
