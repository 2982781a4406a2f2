/*
 * Captures the arguments of one KeyboardKeyLayouts.t9Keys call and replays it with whatever
 * Composer invoke receives. The values are passed in constructor order, even though the field
 * names do not match their types; for example, duration holds the ImeNineKeyChoiceState.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import app.dispatch.ImeNineKeyChoiceState;
import app.ui.KeyboardLayoutSpec;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableCallback implements Function2 {
    public final ImeNineKeyChoiceState duration;
    public final Function1 expanded;
    public final KeyVisuals items;
    public final KeyboardLayoutSpec model;
    public final long onSelect;
    public final boolean scope;
    public final List state;
    public final int changed;

    public ComposableCallback(ImeNineKeyChoiceState imeNineKeyChoiceState, KeyboardLayoutSpec keyboardLayoutSpec, KeyVisuals keyVisuals, List list, boolean z, long j, Function1 function1, int i) {
        this.duration = imeNineKeyChoiceState;
        this.model = keyboardLayoutSpec;
        this.items = keyVisuals;
        this.state = list;
        this.scope = z;
        this.onSelect = j;
        this.expanded = function1;
        this.changed = i;
    }

    /**
     * The Integer argument is only unboxed and discarded. changed gets its lowest bit set before
     * updateChangedFlags, and that result is the only mask t9Keys receives.
     */
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        KeyboardKeyLayouts.t9Keys(this.duration, this.model, this.items, this.state, this.scope, this.onSelect, this.expanded, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
