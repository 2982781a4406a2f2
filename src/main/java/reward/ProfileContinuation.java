/*
 * Suspension state for MembershipManager.fetchCurrentAccountKey, holding only the resume value and
 * resumeState, whose sign bit is set before fetchCurrentAccountKey is re-entered with this object.
 */
package reward;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileContinuation extends ContinuationImpl {
    public Object result;
    public int resumeState;
    public final MembershipManager owner;

    public ProfileContinuation(MembershipManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        Object fetchCurrentAccountKey = this.owner.fetchCurrentAccountKey(this);
        return fetchCurrentAccountKey;
    }
}
