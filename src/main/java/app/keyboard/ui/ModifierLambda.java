/*
 * Captures a color, an enabled flag and a modifier, and replays
 * KeyboardKeyLayouts.sideColumnDivider with them using the Composer passed to invoke.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ModifierLambda implements Function2 {
    /**
     * Stored as a long and forwarded without conversion.
     */
    public final long color;
    public final boolean enabled;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;

    /**
     * The constructor's argument order is the order sideColumnDivider receives, so the two ints
     * must stay changed then defaults.
     */
    public ModifierLambda(long color, boolean enabled, Modifier modifier, int changed, int defaults) {
        this.color = color;
        this.enabled = enabled;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only changed gets the force bit and goes through updateChangedFlags. defaults is passed
        // through unchanged as the last argument.
        KeyboardKeyLayouts.sideColumnDivider(this.color, this.enabled, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
        return Unit.INSTANCE;
    }
}
