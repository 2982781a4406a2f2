/*
 * Suspension state for MembershipManager.refreshConfig. On resume, the incoming value goes into
 * result, the sign bit of resumeState is set without disturbing the lower bits, and refreshConfig
 * is called again with only this object, which carries the token, user, currency and timestamp
 * fields.
 */
package reward;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AssetsContinuation extends ContinuationImpl {
    public String token;
    public MembershipManager owner;
    public String userId;
    public String currency;
    public long timestamp;
    public int label;
    public Object result;
    public int resumeState;
    public final MembershipManager continuationOwner;

    public AssetsContinuation(MembershipManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.continuationOwner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        Object refreshConfig = this.continuationOwner.refreshConfig(this);
        return refreshConfig;
    }
}
