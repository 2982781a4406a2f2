/*
 * Stores the arguments of one SubscriptionManageScreen.SubscriptionOrderDetailRow call and replays
 * them when Compose restarts that group. The title, subtitle, both modifiers and the flags value
 * go back in the same order. After them come the composer, the rebuilt changed flags and the
 * stored extra value.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ParamsLambda implements Function2 {
    public final String title;
    public final String subtitle;
    public final Modifier modifier;
    public final Modifier contentModifier;
    public final int flags;
    public final int changedFlags;
    public final int extra;

    public ParamsLambda(String title, String subtitle, Modifier modifier, Modifier contentModifier, int flags, int changedFlags, int extra) {
        this.title = title;
        this.subtitle = subtitle;
        this.modifier = modifier;
        this.contentModifier = contentModifier;
        this.flags = flags;
        this.changedFlags = changedFlags;
        this.extra = extra;
    }

    public final Object invoke(Object p1, Object p2) {
        Composer $composer = (Composer) p1;
        ((Integer) p2).intValue();
        // The stored flags get bit 0 set, forcing the row to execute, before the runtime's
        // updateChangedFlags adjusts them.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        String it = this.title;
        int it2 = this.flags;
        int it3 = this.extra;
        SubscriptionManageScreen.SubscriptionOrderDetailRow(it, this.subtitle, this.modifier, this.contentModifier, it2, $composer, $changed, it3);
        return Unit.INSTANCE;
    }
}
