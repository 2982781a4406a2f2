/*
 * Suspension state for MembershipManager.refreshMembership. Unlike most of the continuations here,
 * it stores the resume value in response and keeps result as a separate field. It then sets the
 * sign bit of resumeState and re-enters refreshMembership with only this object, which also holds
 * an order number, session and token.
 */
package reward;

import app.remote.ClientSession;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClaimRewardContinuation extends ContinuationImpl {
    public String orderNo;
    public ClientSession request;
    public MembershipManager owner;
    public String token;
    public Object result;
    public long timestamp;
    public int label;
    public Object response;
    public int resumeState;
    public final MembershipManager continuationOwner;

    public ClaimRewardContinuation(MembershipManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.continuationOwner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.response = obj;
        this.resumeState |= Integer.MIN_VALUE;
        Object refreshMembership = this.continuationOwner.refreshMembership(this);
        return refreshMembership;
    }
}
