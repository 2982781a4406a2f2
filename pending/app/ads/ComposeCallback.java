/*
 * Re-invokes AppAdUi.showInlineAd with a fixed set of arguments each time it is called with a
 * Composer and an Integer. The seven constructor values are captured once; kind selects a branch,
 * but both branches make the same call, so every kind value behaves the same.
 */
package app.ads;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

public final class ComposeCallback implements Function2 {
    public final int kind;
    public final AdController owner;
    public final AdPlacement content;
    public final AdUiState state;
    public final Modifier modifier;
    public final int flags;
    public final int changedFlags;

    public ComposeCallback(AdController adController, AdPlacement adPlacement, AdUiState adUiState, Modifier modifier, int i, int i2, int i3) {
        this.kind = i3;
        this.owner = adController;
        this.content = adPlacement;
        this.state = adUiState;
        this.modifier = modifier;
        this.flags = i;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any kind other than 0 takes the default branch, which matches case 0 exactly.
        switch (this.kind) {
            case 0:
                // The second argument is cast to Integer and touched with getClass, so a null or
                // non-Integer value throws before the ad is drawn.
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // flags gets its lowest bit forced on before
                // RecomposeScopeImplKt.updateChangedFlags, e.g. 6 becomes 7 and 7 stays 7, while
                // changedFlags passes through unchanged.
                AppAdUi.showInlineAd(this.owner, this.content, this.state, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1), this.changedFlags);
                return f3.z_2.a;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                AppAdUi.showInlineAd(this.owner, this.content, this.state, this.modifier, composer2, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1), this.changedFlags);
                return f3.z_2.a;
        }
    }
}
