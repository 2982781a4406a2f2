/*
 * Captures the eight arguments of one SharedContentKt.WebContentScreen call so that invoke can
 * repeat it with a fresh Composer. Fields are final and set once at construction. Each invoke
 * forwards them in constructor order, and only the change flags are recomputed on the way.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.ui3.PageCloseAction;

public final class InputContent implements Function2 {
    public final String text;
    public final String hint;
    public final PageCloseAction options;
    /**
     * Typed as Modifier.Companion, so only the bare Modifier companion can be stored and
     * forwarded, never a chained modifier.
     */
    public final Modifier.Companion modifier;
    public final String label;
    /**
     * Raw Set passed straight through; whatever element type the screen expects is not checked
     * here.
     */
    public final Set items;
    public final String selected;
    public final Function1 onSelect;
    public final int changedFlags;

    public InputContent(String text, String hint, PageCloseAction options, Modifier.Companion modifier, String label, Set items, String selected, Function1 onSelect, int changedFlags) {
        this.text = text;
        this.hint = hint;
        this.options = options;
        this.modifier = modifier;
        this.label = label;
        this.items = items;
        this.selected = selected;
        this.onSelect = onSelect;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int intValue = ((Number) changedArg).intValue();
        Composer composer = (Composer) composerArg;
        // ORs in the lowest bit so the repeated call recomposes rather than skipping with the
        // stored arguments.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        String text = this.text;
        String hint = this.hint;
        PageCloseAction options = this.options;
        Modifier.Companion modifier = this.modifier;
        String label = this.label;
        Set items = this.items;
        String selected = this.selected;
        Function1 onSelect = this.onSelect;
        // Argument order must match WeeklyActivity-free WebContentScreen's parameter list exactly,
        // since every value is positional and several share the String type.
        SharedContentKt.WebContentScreen(text, hint, options, modifier, label, items, selected, onSelect, composer, updateChangedFlags);
        return f3.z_2.a;
    }
}
