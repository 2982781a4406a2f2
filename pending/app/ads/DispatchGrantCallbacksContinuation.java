/*
 * Saves the state of RewardAdHelper.dispatchGrantCallbacks across a suspension (the pending-reward
 * store, the GrantCallbacks and the completion Function0) and re-enters that function with itself.
 */
package app.ads;

import kotlin.jvm.functions.Function0;

public final class DispatchGrantCallbacksContinuation extends n3.c_2 {
    public PendingRewardStore pendingStore;
    public GrantCallbacks callbacks;
    public Function0 onDone;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the re-entry as a resumption rather than a fresh call.
        this.label = (this.label | Integer.MIN_VALUE);
        return RewardAdHelper.dispatchGrantCallbacks(null, null, null, null, this);
    }

    public DispatchGrantCallbacksContinuation(l3.c_2 completion) {
        super(completion);
    }
}
