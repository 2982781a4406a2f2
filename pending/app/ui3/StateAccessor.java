/*
 * One Function0 over a single MutableState, with the action picked by kind. It can read a
 * WebRoutePayload or a Boolean, set TRUE, advance the splash phase, test a job, or store false.
 * The state's value type must match the kind, because a mismatched value fails at the cast with a
 * ClassCastException.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

import app.ads.AppAdUi;
import app.ads.SplashEventNone;
import app.ads.SplashState;
import app.ads.StateHelpers;

public final class StateAccessor implements Function0 {
    public final int kind;
    public final MutableState state;

    public StateAccessor(MutableState mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (WebRoutePayload) this.state.getValue();
            case 1:
                this.state.setValue(Boolean.TRUE);
                return f3.z_2.a;
            case 2:
                this.state.setValue(Boolean.TRUE);
                return f3.z_2.a;
            case 3:
                MutableState mutableState = this.state;
                mutableState.setValue(AppAdUi.nextSplashPhase((SplashState) mutableState.getValue(), SplashEventNone.INSTANCE));
                return f3.z_2.a;
            case 4:
                // Returns FALSE when the state holds null; otherwise it returns whatever
                // isActive() reports.
                G3.h0 job = (G3.h0) this.state.getValue();
                return Boolean.valueOf(job != null && job.isActive());
            case 5:
                return (Boolean) this.state.getValue();
            // Every kind other than 0 to 5 ends up here.
            default:
                StateHelpers.setBooleanState(this.state, false);
                return f3.z_2.a;
        }
    }
}
