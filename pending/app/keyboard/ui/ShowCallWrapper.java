/*
 * Replays a KeyboardChromeKt.candidateSkinIcon call with the action, visuals, content description,
 * two paddings and composable content stored at construction. invoke receives the Composer and
 * sets the lowest bit of the first change mask before updateChangedFlags. It hands the second mask
 * over as given, then returns Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import app.skin.KeyboardAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ShowCallWrapper implements Function2 {
    /**
     * Chooses the branch in invoke: 0 takes the first branch and any other value takes the second.
     */
    private final int kind;
    public final /* synthetic */ KeyboardAction $this_toolbarImageAction;
    public final /* synthetic */ KeyVisuals $theme;
    public final /* synthetic */ String $contentDescription;
    public final /* synthetic */ float $horizontalPadding;
    public final /* synthetic */ float $verticalPadding;
    /**
     * Composable content forwarded untouched as the sixth argument of candidateSkinIcon.
     */
    public final /* synthetic */ ComposableLambda $content;
    public final /* synthetic */ int $$changed;
    /**
     * Passed without updateChangedFlags, unlike $$changed.
     */
    public final /* synthetic */ int $$changed1;

    public ShowCallWrapper(KeyboardAction action, KeyVisuals theme, String contentDescription, float horizontalPadding, float verticalPadding, ComposableLambda composableLambda, int changed, int changed1, int kind) {
        this.kind = kind;
        this.$this_toolbarImageAction = action;
        this.$theme = theme;
        this.$contentDescription = contentDescription;
        this.$horizontalPadding = horizontalPadding;
        this.$verticalPadding = verticalPadding;
        this.$content = composableLambda;
        this.$$changed = changed;
        this.$$changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
        case 0: {
            Composer composer = (Composer) composerArg;
            ((Number)changedArg).intValue();
            // The two float paddings travel as separate positional values, so they must stay in
            // the fourth and fifth positions that candidateSkinIcon expects.
            KeyboardChromeKt.candidateSkinIcon(this.$this_toolbarImageAction, this.$theme, this.$contentDescription, this.$horizontalPadding, this.$verticalPadding, this.$content, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1), this.$$changed1);
            return Unit.INSTANCE;
        }
        default: {
            Composer composer2 = (Composer) composerArg;
            ((Number)changedArg).intValue();
            KeyboardChromeKt.candidateSkinIcon(this.$this_toolbarImageAction, this.$theme, this.$contentDescription, this.$horizontalPadding, this.$verticalPadding, this.$content, composer2, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1), this.$$changed1);
            return Unit.INSTANCE;
        }
        }
    }
}
