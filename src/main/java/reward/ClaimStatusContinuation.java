/*
 * Suspension state for MembershipManager.updateNickname. On resume, it records the value in
 * result, sets the sign bit of resumeState and calls updateNickname with a null request. Any
 * request needed afterwards must therefore come from the order field kept here.
 */
package reward;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClaimStatusContinuation extends ContinuationImpl {
    public RewardNicknameUpdateRequestDto order;
    public MembershipManager owner;
    public String token;
    public int label;
    public Object result;
    public int resumeState;
    public final MembershipManager continuationOwner;

    public ClaimStatusContinuation(MembershipManager owner, Continuation continuation) {
        super(continuation);
        this.continuationOwner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        Object updateNickname = this.continuationOwner.updateNickname(null, this);
        return updateNickname;
    }
}
