/*
 * Captures every argument of one MinePageComponents.fidelityPrimaryButton call so the Compose
 * runtime can run that call again when its scope recomposes. The constructor stores the values
 * unchanged. invoke replays them with the composer it is handed, rebuilds the changed flags from
 * the stored ones and passes the stored extra value through as the last argument.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import app.ui2.ButtonEmphasis;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonLambda implements Function2 {
    public final Function0 onClick;
    public final Modifier modifier;
    public final boolean enabled;
    public final float width;
    public final float height;
    public final long background;
    public final long contentColor;
    public final ButtonEmphasis style;
    public final ComposableLambda content;
    public final int changedFlags;
    public final int extra;

    public ButtonLambda(Function0 onClick, Modifier modifier, boolean enabled, float width, float height, long background, long contentColor, ButtonEmphasis style, ComposableLambda content, int changedFlags, int extra) {
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.background = background;
        this.contentColor = contentColor;
        this.style = style;
        this.content = content;
        this.changedFlags = changedFlags;
        this.extra = extra;
    }

    public final Object invoke(Object p1, Object p2) {
        Composer $composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Bit 0 is set on the stored flags before the runtime's updateChangedFlags rewrites them,
        // so the replayed call is told to run rather than skip. The integer the runtime passes in
        // is only unboxed above and plays no part in these flags.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        ComposableLambda it = this.content;
        int it2 = this.extra;
        MinePageComponents.fidelityPrimaryButton(this.onClick, this.modifier, this.enabled, this.width, this.height, this.background, this.contentColor, this.style, it, $composer, $changed, it2);
        return Unit.INSTANCE;
    }
}
