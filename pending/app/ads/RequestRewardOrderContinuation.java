/*
 * Saves the state of RewardAdHelper.requestRewardOrder across a suspension. That state is the
 * reward owner, the pending reward ad, the membership manager, the pending-reward store, the
 * completion callback, and the RewardAdOrder obtained so far.
 */
package app.ads;

import kotlin.jvm.functions.Function0;

import reward.MembershipManager;
import reward.RewardAdOrder;

public final class RequestRewardOrderContinuation extends n3.c_2 {
    public RewardAdOwner rewardOwner;
    public PendingRewardAd it;
    public MembershipManager membershipManager;
    public PendingRewardStore pendingStore;
    public Function0 onDone;
    public RewardAdOrder rewardOrder;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit in label marks this as a resumption, so the saved fields are used.
        this.label = (this.label | Integer.MIN_VALUE);
        return RewardAdHelper.requestRewardOrder(null, null, null, null, null, this);
    }

    public RequestRewardOrderContinuation(l3.c_2 completion) {
        super(completion);
    }
}
