package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import app.ui.KeyboardSkin;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart callback for sideColumn. The long values are primitive, but state is a boxed Long and
 * may be null.
 */
public final class ButtonLambda implements Function2 {
    public final List colors;
    public final boolean condition;
    public final KeyboardSkin duration;
    public final float expanded;
    public final long height;
    public final Function2 items;
    public final Modifier label;
    public final long onSelect;
    public final Long state;
    public final Function0 style;
    public final long tint;
    public final float writable;
    public final int changed;
    public final int changed1;
    public final int defaults;

    /**
     * The three trailing ints are changed, changed1 and defaults, in that order.
     */
    public ButtonLambda(List list, KeyboardSkin keyboardLayoutSpec, Function2 function2, Function0 function0, Modifier modifier, long j, Long l, float f, long j2, float f2, long j3, boolean z, int i, int i2, int i3) {
        this.colors = list;
        this.duration = keyboardLayoutSpec;
        this.items = function2;
        this.style = function0;
        this.label = modifier;
        this.onSelect = j;
        this.state = l;
        this.expanded = f;
        this.height = j2;
        this.writable = f2;
        this.tint = j3;
        this.condition = z;
        this.changed = i;
        this.changed1 = i2;
        this.defaults = i3;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only the first mask takes bit 0. changed1 only goes through updateChangedFlags, and
        // defaults is passed raw.
        int i = this.changed | 1;
        int i2 = this.changed1;
        boolean z = this.condition;
        int i3 = this.defaults;
        KeyboardKeyLayouts.sideColumn(this.colors, this.duration, this.items, this.style, this.label, this.onSelect, this.state, this.expanded, this.height, this.writable, this.tint, z, composer, RecomposeScopeImplKt.updateChangedFlags(i), RecomposeScopeImplKt.updateChangedFlags(i2), i3);
        return Unit.INSTANCE;
    }
}
