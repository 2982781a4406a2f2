/*
 * Saves the state of AppAdUi.awaitResumeState across a suspension, which is four saved references
 * including two Function1 values and a Function0, and re-enters that function with itself.
 */
package app.ads;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SplashFlowContinuation extends n3.c_2 {
    public J3.l0 L$0;
    public Function0 L$1;
    public Function1 L$2;
    public Function1 L$3;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells awaitResumeState to resume from its saved step.
        this.label = (this.label | Integer.MIN_VALUE);
        return AppAdUi.awaitResumeState(null, null, null, null, this);
    }

    public SplashFlowContinuation(l3.c_2 completion) {
        super(completion);
    }
}
