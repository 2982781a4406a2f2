/*
 * Replays a KeyboardToolbarPanelsKt.panelHeader call with the Composer passed to invoke, using the
 * captured callback, three floats, an int, a string and a composable lambda.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScaledTextLambda implements Function2 {
    public final ComposableLambda duration;
    public final float expanded;
    public final float height;
    public final Function0 items;
    public final float offset;
    /**
     * Despite its name, this is the change mask. It gets its lowest bit set and goes through
     * updateChangedFlags, while defaults is passed raw as the final argument.
     */
    public final int onSelect;
    public final String state;
    public final int writable;
    public final int defaults;

    /**
     * The floats map in order: f to height, f2 to expanded and f3 to offset. writable sits between
     * them, matching panelHeader's argument order.
     */
    public ScaledTextLambda(Function0 function0, float f, float f2, int i, float f3, String str, ComposableLambda composableLambda, int i2, int i3) {
        this.items = function0;
        this.height = f;
        this.expanded = f2;
        this.writable = i;
        this.offset = f3;
        this.state = str;
        this.duration = composableLambda;
        this.onSelect = i2;
        this.defaults = i3;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        KeyboardToolbarPanelsKt.panelHeader(this.items, this.height, this.expanded, this.writable, this.offset, this.state, this.duration, composer, RecomposeScopeImplKt.updateChangedFlags(this.onSelect | 1), this.defaults);
        return Unit.INSTANCE;
    }
}
