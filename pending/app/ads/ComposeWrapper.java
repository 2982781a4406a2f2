/*
 * Re-invokes AppAdUi.showSplashGate with an activity, controller, UI state, timeout, dismissible
 * flag and composable content captured at construction. Each call takes a Composer and an Integer
 * and returns f3.z_2.a.
 */
package app.ads;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import kotlin.jvm.functions.Function2;

public final class ComposeWrapper implements Function2 {
    public final ComponentActivity activity;
    public final AdController owner;
    public final AdUiState state;
    public final long timeoutMillis;
    public final boolean dismissible;
    public final ComposableLambda content;
    public final int flags;

    public ComposeWrapper(ComponentActivity componentActivity, AdController adController, AdUiState adUiState, long j, boolean z, ComposableLambda composableLambda, int i) {
        this.activity = componentActivity;
        this.owner = adController;
        this.state = adUiState;
        this.timeoutMillis = j;
        this.dismissible = z;
        this.content = composableLambda;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The Integer argument is only cast and touched, so a null or non-Integer value throws
        // before the gate is shown.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // flags has its lowest bit forced on before updateChangedFlags, e.g. 0 becomes 1 and 4
        // becomes 5.
        AppAdUi.showSplashGate(this.activity, this.owner, this.state, this.timeoutMillis, this.dismissible, this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
        return f3.z_2.a;
    }
}
