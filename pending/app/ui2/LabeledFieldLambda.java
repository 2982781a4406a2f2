/*
 * Restart lambda for AppDialog.DialogCard: it captures the card's inputs at construction and, on
 * each invoke, replays them with the supplied Composer and recomputed flags, then returns the
 * shared constant.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

public final class LabeledFieldLambda implements Function2 {
    /**
     * Original changed-flag word. Only its OR with 1 reaches DialogCard.
     */
    public final int $changed;
    public final ActionLayout $buttons;
    public final ComposableLambda $content;
    public final String $hint;
    public final AppDialogAction $leadingIcon;
    public final AppDialogAction $menuButton;
    public final Modifier $modifier;
    /**
     * Despite its name this is an int. It goes to DialogCard unchanged as the last argument, after
     * the flags.
     */
    public final int $title;
    public final String $titleIcon;
    /**
     * Passed through as is; no range is enforced here.
     */
    public final float $width;

    public LabeledFieldLambda(String titleIcon, String hint, AppDialogAction leadingIcon, AppDialogAction menuButton, ActionLayout buttons, Modifier modifier, ComposableLambda content, float width, int changed, int title) {
        this.$titleIcon = titleIcon;
        this.$hint = hint;
        this.$leadingIcon = leadingIcon;
        this.$menuButton = menuButton;
        this.$buttons = buttons;
        this.$modifier = modifier;
        this.$content = content;
        this.$width = width;
        this.$changed = changed;
        this.$title = title;
    }

    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        Composer composer = (Composer) rawComposer;
        ((Integer) rawChanged).intValue();
        // Setting bit 0 makes the restarted card compose instead of being skipped; for example, 16
        // becomes 17 before updateChangedFlags runs.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);
        AppDialogAction appDialogAction = this.$leadingIcon;
        // The argument order follows the constructor, not the field declarations: titleIcon, hint,
        // leadingIcon, menuButton, buttons, modifier, content, width, then the flags and the title
        // int.
        AppDialog.DialogCard(this.$titleIcon, (String) this.$hint, appDialogAction, this.$menuButton, this.$buttons, this.$modifier, this.$content, this.$width, composer, updateChangedFlags, this.$title);
        return f3.z_2.a;
    }
}
