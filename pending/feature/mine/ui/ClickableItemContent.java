/*
 * Restart body for MineVipCard. It keeps the card's value, enabled flag, click callback, modifier
 * and change bits, and when Compose invokes it with a Composer it calls MineVipCard again with
 * those same arguments. The Integer argument is unboxed and not used.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ClickableItemContent implements Function2 {
    public final int value;
    public final boolean enabled;
    public final Function0 onClick;
    public final Modifier.Companion modifier;
    public final int changed;

    public ClickableItemContent(int value, boolean enabled, Function0 onClick, Modifier.Companion modifier, int changed) {
        this.value = value;
        this.enabled = enabled;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // ORing in 1 sets the lowest change bit, which Compose reads as a forced run.
        // updateChangedFlags then adapts the stored bits for this restarted call.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        MineScreenComposables.MineVipCard(this.value, this.enabled, this.onClick, this.modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
