/*
 * Saves the state of RewardAdHelper.cancelFreeMembershipGrants across a suspension, namely the
 * MembershipManager and the list of request ids, and re-enters that function with itself.
 */
package app.ads;

import java.util.List;

import reward.MembershipManager;

public final class CancelFreeMembershipGrantsContinuation extends n3.c_2 {
    public MembershipManager membershipManager;
    public List requestIds;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit in label tells the re-entered function to resume from the saved step
        // instead of starting over.
        this.label = (this.label | Integer.MIN_VALUE);
        return RewardAdHelper.cancelFreeMembershipGrants(null, null, this);
    }

    public CancelFreeMembershipGrantsContinuation(l3.c_2 completion) {
        super(completion);
    }
}
