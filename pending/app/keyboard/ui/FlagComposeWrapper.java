/*
 * Stores the arguments of one KeyboardReplyMemberPanels.KeyboardMemberPrice call and repeats that
 * call with the Composer given to invoke, returning Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FlagComposeWrapper implements Function2 {
    public final /* synthetic */ String $text;
    public final /* synthetic */ boolean $selected;
    public final /* synthetic */ boolean $enabled;
    public final /* synthetic */ int $$changed;
    /**
     * Passed back to KeyboardMemberPrice unmodified, unlike $$changed, which gets its lowest bit
     * set first.
     */
    public final /* synthetic */ int $$default;

    /**
     * The constructor order (text, changed, defaults, enabled, selected) differs from the order of
     * the call in invoke.
     */
    public FlagComposeWrapper(String text, int changed, int defaults, boolean enabled, boolean selected) {
        this.$text = text;
        this.$enabled = enabled;
        this.$selected = selected;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Number)changedArg).intValue();
        KeyboardReplyMemberPanels.KeyboardMemberPrice(this.$text, this.$enabled, this.$selected, (Composer)composerArg, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1), this.$$default);
        return Unit.INSTANCE;
    }
}
