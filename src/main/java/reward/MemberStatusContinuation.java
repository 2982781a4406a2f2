/*
 * Suspension state for MembershipManager.fetchUserProfile. On resume, it records the value in
 * result, sets the sign bit of resumeState and calls fetchUserProfile again with only this object,
 * which also carries a token field.
 */
package reward;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MemberStatusContinuation extends ContinuationImpl {
    public MembershipManager owner;
    public String token;
    public int label;
    public Object result;
    public int resumeState;
    public final MembershipManager continuationOwner;

    public MemberStatusContinuation(MembershipManager owner, Continuation continuation) {
        super(continuation);
        this.continuationOwner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        Object fetchUserProfile = this.continuationOwner.fetchUserProfile(this);
        return fetchUserProfile;
    }
}
