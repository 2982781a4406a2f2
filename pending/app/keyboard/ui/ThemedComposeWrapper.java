/*
 * Repeats a KeyboardChromeKt.toolbarImageAction call with the kind, action, visuals, title,
 * modifier, subtitle, long padding value and click callback captured at construction. invoke
 * supplies the Composer and sets the lowest bit of the first change mask before
 * updateChangedFlags. It passes the second mask as given.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.skin.KeyboardAction;
import app.ui2.ButtonEmphasis;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ThemedComposeWrapper implements Function2 {
    /**
     * Unlike the kind in the other wrappers here, this value does not choose a branch. It is
     * forwarded as the first argument of toolbarImageAction.
     */
    private final int kind;
    public final /* synthetic */ KeyboardAction $state;
    public final /* synthetic */ KeyVisuals $theme;
    public final /* synthetic */ Modifier $modifier;
    /**
     * A long passed as the seventh argument of toolbarImageAction.
     */
    public final /* synthetic */ long $contentPadding;
    public final /* synthetic */ String $subtitle;
    public final /* synthetic */ String $title;
    public final /* synthetic */ Function0 $onClick;
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ int $$changed1;

    /**
     * The constructor order equals the call order in invoke, which makes it easy to keep the two
     * in step.
     */
    public ThemedComposeWrapper(int kind, KeyboardAction keyboardAction, KeyVisuals theme, String title, Modifier modifier, String subtitle, long contentPadding, Function0 onClick, int changed, int changed1) {
        ButtonEmphasis emphasis = ButtonEmphasis.LIGHT;
        this.kind = kind;
        this.$state = keyboardAction;
        this.$theme = theme;
        this.$title = title;
        this.$modifier = modifier;
        this.$subtitle = subtitle;
        this.$contentPadding = contentPadding;
        this.$onClick = onClick;
        this.$$changed = changed;
        this.$$changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number)changedArg).intValue();
        ButtonEmphasis emphasis = ButtonEmphasis.LIGHT;
        KeyboardChromeKt.toolbarImageAction(this.kind, this.$state, this.$theme, this.$title, this.$modifier, this.$subtitle, this.$contentPadding, this.$onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1), this.$$changed1);
        return Unit.INSTANCE;
    }
}
