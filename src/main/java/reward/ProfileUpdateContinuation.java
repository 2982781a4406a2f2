/*
 * Suspension state for MembershipManager.submitAdRewardOrder. On resume, it records the value in
 * result, sets the sign bit of resumeState and calls submitAdRewardOrder with a null order. Any
 * needed request must then come from the request field kept here.
 */
package reward;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileUpdateContinuation extends ContinuationImpl {
    public RewardAdOrderPayload request;
    public MembershipManager owner;
    public String token;
    public int label;
    public Object result;
    public int resumeState;
    public final MembershipManager continuationOwner;

    public ProfileUpdateContinuation(MembershipManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.continuationOwner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        Object submitAdRewardOrder = this.continuationOwner.submitAdRewardOrder(null, this);
        return submitAdRewardOrder;
    }
}
