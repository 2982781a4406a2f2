/*
 * Replays one of two composable calls from stored arguments, chosen by a kind fixed in the
 * constructor: kind 0 calls star with a Modifier, and kind 1 calls SettingsGuideOverlay with a
 * Function0. The two constructors give flags and changed opposite roles, so invoke reads them
 * differently in each branch.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.ui3.SettingsGuideOverlayKt;

public final class ComposableInvoker implements Function2 {
    public final int kind;
    public final Object content;
    public final int flags;
    public final int changed;

    /**
     * Kind 0: flags is the composer change mask, and changed is forwarded to star unmodified as
     * its last argument.
     */
    public ComposableInvoker(Modifier modifier, int flags, int changed) {
        this.kind = 0;
        this.content = modifier;
        this.flags = flags;
        this.changed = changed;
    }

    /**
     * Kind 1: changed is the composer change mask, and flags is forwarded unmodified as the
     * overlay's last argument.
     */
    public ComposableInvoker(int flags, Function0 content, int changed) {
        this.kind = 1;
        this.flags = flags;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Composer composer = (Composer) composerArg;
        int intValue = ((Integer) changedArg).intValue();
        switch (kind) {
            case 0: {
                Modifier modifier = (Modifier)this.content;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                WeeklyActivityComponentsKt.star(modifier, composer, updateChangedFlags, this.changed);
                return f3.z_2.a;
            }
            default: {
                Function0 function0 = (Function0)this.content;
                // Takes the lowest-bit update from changed, not flags, matching the roles the kind
                // 1 constructor assigns.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                int flags = this.flags;
                SettingsGuideOverlayKt.SettingsGuideOverlay(function0, composer, updateChangedFlags, flags);
                return f3.z_2.a;
            }
        }
    }
}
