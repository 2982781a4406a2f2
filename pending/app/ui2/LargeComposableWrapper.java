/*
 * Replays one AppDialog.showAlertDialog call. At construction it captures the dismiss callback,
 * the title and subtitle, two actions, the action layout, the modifier, the content lambda, the
 * other strings and the width. invoke takes a Composer, converts two of the three int masks and
 * forwards everything in constructor order.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LargeComposableWrapper implements Function2 {
    public final Function0<Unit> $onDismissRequest;
    public final String $title;
    public final String $subtitle;
    public final AppDialogAction $primaryAction;
    public final AppDialogAction $secondaryAction;
    public final ActionLayout $verticalActions;
    public final Modifier $modifier;
    public final String $cd;
    public final ComposableLambda $content;
    public final String $value;
    public final String $label;
    public final float $width;
    public final int $$changed;
    public final int $$dirty;
    public final int $$dirty1;

    /**
     * The three trailing ints arrive as changed, dirty and dirty1. dirty becomes the second
     * changed mask, and dirty1 is passed as the final argument with no conversion.
     */
    public LargeComposableWrapper(Function0 onDismissRequest, String title, String subtitle, AppDialogAction primaryAction, AppDialogAction secondaryAction, ActionLayout actionLayout, Modifier modifier, String cd, ComposableLambda content, String value, String label, float width, int changed, int dirty, int dirty1) {
        this.$onDismissRequest = onDismissRequest;
        this.$title = title;
        this.$subtitle = subtitle;
        this.$primaryAction = primaryAction;
        this.$secondaryAction = secondaryAction;
        this.$verticalActions = actionLayout;
        this.$modifier = modifier;
        this.$cd = cd;
        this.$content = content;
        this.$value = value;
        this.$label = label;
        this.$width = width;
        this.$$changed = changed;
        this.$$dirty = dirty;
        this.$$dirty1 = dirty1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only $$changed has its lowest bit set before conversion; $$dirty is converted as it is.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$dirty);
        // The twelve captured values come first, followed by the Composer, the two converted masks
        // and then $$dirty1.
        AppDialog.showAlertDialog(this.$onDismissRequest, this.$title, this.$subtitle, this.$primaryAction, this.$secondaryAction, this.$verticalActions, this.$modifier, this.$cd, this.$content, this.$value, this.$label, this.$width, composer, updateChangedFlags, updateChangedFlags2, this.$$dirty1);
        return Unit.INSTANCE;
    }
}
