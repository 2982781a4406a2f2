package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart callback for sideColumnDivider.
 */
public final class ModifierLambda implements Function2 {
    public final long duration;
    public final boolean enabled;
    public final Modifier items;
    public final int state;
    public final int writable;

    public ModifierLambda(long j, boolean z, Modifier modifier, int i, int i2) {
        this.duration = j;
        this.enabled = z;
        this.items = modifier;
        this.state = i;
        this.writable = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only state gets the force bit and goes through updateChangedFlags. writable is passed
        // through unchanged as the last argument.
        int i = this.state | 1;
        int i2 = this.writable;
        KeyboardKeyLayouts.sideColumnDivider(this.duration, this.enabled, this.items, composer, RecomposeScopeImplKt.updateChangedFlags(i), i2);
        return Unit.INSTANCE;
    }
}
