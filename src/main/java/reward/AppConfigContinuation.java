/*
 * Suspension state for MembershipManager.fetchAdRewardConfig. On resume, invokeSuspend stores the
 * incoming value in result, sets the sign bit of resumeState while keeping the lower bits, and
 * re-enters fetchAdRewardConfig with this object as its only argument, so the token, user and
 * currency fields travel with it.
 */
package reward;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AppConfigContinuation extends ContinuationImpl {
    public String token;
    public MembershipManager owner;
    public String userId;
    public String currency;
    public long timestamp;
    public int label;
    public Object result;
    public int resumeState;
    public final MembershipManager continuationOwner;

    public AppConfigContinuation(MembershipManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.continuationOwner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        Object fetchAdRewardConfig = this.continuationOwner.fetchAdRewardConfig(this);
        return fetchAdRewardConfig;
    }
}
