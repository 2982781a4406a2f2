/*
 * Saves the state of RewardAdHelper.collectGrantResults across suspensions: the membership
 * manager, the pending-reward store, the completion callback, the reward owner, and the list being
 * walked.
 */
package app.ads;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;

import reward.MembershipManager;

public final class CollectGrantResultsContinuation extends n3.c_2 {
    public MembershipManager membershipManager;
    public PendingRewardStore pendingStore;
    public Function0 onDone;
    public RewardAdOwner rewardOwner;
    public List list;
    /**
     * The live iterator is saved so that, after each resumption, the loop goes on from the next
     * element instead of restarting the list.
     */
    public Iterator iterator;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label = (this.label | Integer.MIN_VALUE);
        return RewardAdHelper.collectGrantResults(null, null, null, this);
    }

    public CollectGrantResultsContinuation(l3.c_2 completion) {
        super(completion);
    }
}
