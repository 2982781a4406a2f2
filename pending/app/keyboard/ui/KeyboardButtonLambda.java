/*
 * Restart lambda that Compose calls to recompose the reply action button by replaying ReplyAction
 * with the arguments captured at its last call. The changed mask passed in at invoke time is
 * unboxed but ignored. The stored mask, with bit 0 set through updateChangedFlags, is used instead
 * so the replay is forced to run.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class KeyboardButtonLambda implements Function2 {
    public final String $text;
    public final Modifier $modifier;

    // mask of the parameters left at their defaults
    public final int $$default;
    public final boolean $enabled;
    public final boolean $secondary;
    public final float $alpha;
    public final long $onButtonColor;
    public final Function0 $onClick;
    public final int $changed;

    public KeyboardButtonLambda(String text, Modifier modifier, boolean enabled, boolean secondary, float alpha, long onButtonColor, Function0 onClick, int $changed, int default$) {
        this.$text = text;
        this.$modifier = modifier;
        this.$enabled = enabled;
        this.$secondary = secondary;
        this.$alpha = alpha;
        this.$onButtonColor = onButtonColor;
        this.$onClick = onClick;
        this.$changed = $changed;
        this.$$default = default$;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // $$default is passed through unchanged, so parameters left at their defaults on the first
        // call stay defaulted on every restart.
        KeyboardReplyMemberPanels.ReplyAction(this.$text, this.$modifier, this.$enabled, this.$secondary, this.$alpha, this.$onButtonColor, this.$onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1), this.$$default);
        return Unit.INSTANCE;
    }
}
