/*
 * Saves the state of RewardAdHelper.grantReward across a suspension: the pending reward ad being
 * handled, the membership manager, the pending-reward store, the completion callback and the
 * reward owner.
 */
package app.ads;

import kotlin.jvm.functions.Function0;

import reward.MembershipManager;

public final class GrantRewardContinuation extends n3.c_2 {
    public PendingRewardAd it;
    public MembershipManager membershipManager;
    public PendingRewardStore pendingStore;
    public Function0 onDone;
    public RewardAdOwner rewardOwner;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit set here makes grantReward resume from its saved step.
        this.label = (this.label | Integer.MIN_VALUE);
        return RewardAdHelper.grantReward(null, null, null, null, this);
    }

    public GrantRewardContinuation(l3.c_2 completion) {
        super(completion);
    }
}
