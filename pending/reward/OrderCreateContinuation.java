/*
 * Suspension state for MembershipManager.claimMembershipOrder, with fields for an order number,
 * token, session and channel. When resumed, it stores the incoming value in response and calls
 * claimMembershipOrder again with null strings and itself, so any inputs needed on resumption must
 * come from these fields.
 */
package reward;

import app.remote.ClientSession;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OrderCreateContinuation extends ContinuationImpl {
    public RewardAdClaimPayload owner;
    public String orderNo;
    public String token;
    public ClientSession request;
    public Object result;
    public String channel;
    public int label;
    public Object response;
    public int resumeState;
    public final MembershipManager continuationOwner;

    public OrderCreateContinuation(MembershipManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.continuationOwner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.response = obj;
        // OR with Integer.MIN_VALUE sets only the sign bit and leaves the lower 31 bits unchanged.
        this.resumeState |= Integer.MIN_VALUE;
        Object claimMembershipOrder = this.continuationOwner.claimMembershipOrder((String) null, (String) null, this);
        return claimMembershipOrder;
    }
}
