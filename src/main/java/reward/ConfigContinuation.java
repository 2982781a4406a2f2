/*
 * Suspension state for MembershipManager.awaitRuntimeReady, holding only the resume value and
 * resumeState, whose sign bit is set before awaitRuntimeReady is re-entered with this object.
 */
package reward;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigContinuation extends ContinuationImpl {
    public Object result;
    public int resumeState;
    public final MembershipManager owner;

    public ConfigContinuation(MembershipManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        Object runtimeReadyAwaitable = this.owner.awaitRuntimeReady(this);
        return runtimeReadyAwaitable;
    }
}
