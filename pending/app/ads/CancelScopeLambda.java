/*
 * Wraps a two-argument callback that receives a ConsentDecision, cancels the stored trigger and
 * returns the decision unchanged. create copies the trigger into a new instance and stores its
 * first argument as the decision, which invokeSuspend reads back.
 */
package app.ads;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class CancelScopeLambda extends n3.i_2 implements Function2 {
    public Object decision;
    public final G3.G trigger;

    public CancelScopeLambda(G3.G job, l3.c_2 continuation) {
        super(2, continuation);
        this.trigger = job;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        CancelScopeLambda cancelScopeLambda = new CancelScopeLambda(this.trigger, continuation);
        cancelScopeLambda.decision = obj;
        return cancelScopeLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A first argument that is not a ConsentDecision fails the cast here, before the trigger
        // is touched.
        return ((CancelScopeLambda) create((ConsentDecision) obj, (l3.c_2) obj2)).invokeSuspend(f3.z_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ConsentDecision consentDecision = (ConsentDecision) this.decision;
        m3.a_2 suspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        // The trigger is cancelled with a null cause on every run, before the decision is handed
        // back.
        this.trigger.cancel(null);
        return consentDecision;
    }
}
