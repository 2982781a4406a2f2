/*
 * Captures the arguments of one WeeklyActivityComponentsKt.primaryButton call so that the same
 * call can be replayed later against a given Composer. Each invoke passes the stored enabled,
 * selected and limited flags and the dismiss callback unchanged, and recomputes only the changed
 * mask.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class BooleanActionComposable implements Function2 {
    public final int $$changed;
    public final boolean $currentRequestLimited;
    public final boolean $enabled;
    public final Function0<Unit> $onDismiss;
    public final boolean $selected;

    public BooleanActionComposable(boolean enabled, boolean selected, boolean requestLimited, Function0 function0, int changedFlags) {
        this.$enabled = enabled;
        this.$selected = selected;
        this.$currentRequestLimited = requestLimited;
        this.$onDismiss = function0;
        this.$$changed = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The stored mask gets its lowest bit set before updateChangedFlags adjusts it. The
        // Integer argument is only null-checked through getClass and its value is discarded.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        WeeklyActivityComponentsKt.primaryButton(this.$enabled, this.$selected, this.$currentRequestLimited, this.$onDismiss, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
