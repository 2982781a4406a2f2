/*
 * Captures every argument of one WeeklyActivityComponentsKt.Offer call so that invoke, given a
 * Composer, can repeat exactly that call. The nullable Long value, four callbacks, modifier, two
 * booleans and two flag ints are stored once at construction and never change; each invoke passes
 * them through unchanged except the first flag int, which is refreshed for the new run.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ChoiceContent implements Function2 {
    public final Long value;
    public final Function0 onClick;
    public final Modifier modifier;
    public final Function0 onAction;
    public final Function0 onCancel;
    public final boolean enabled;
    public final boolean visible;
    /**
     * Composer change flags recorded at the original call; invoke ORs in the lowest bit before
     * forwarding them.
     */
    public final int changedFlags;
    /**
     * Handed to Offer as its final int argument exactly as stored, without passing through
     * updateChangedFlags.
     */
    public final int changedFlags2;

    public ChoiceContent(Long value, Function0 onClick, Modifier modifier, Function0 onAction, Function0 onCancel, boolean enabled, boolean visible, int changedFlags, int changedFlags2) {
        this.value = value;
        this.onClick = onClick;
        this.modifier = modifier;
        this.onAction = onAction;
        this.onCancel = onCancel;
        this.enabled = enabled;
        this.visible = visible;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int intValue = ((Number) changedArg).intValue();
        Composer composer = (Composer) composerArg;
        // ORs 1 into the saved flags before updateChangedFlags, following the Compose restart
        // convention where the lowest bit makes the repeated call recompose instead of skipping.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        Long value = this.value;
        Function0 onClick = this.onClick;
        Modifier modifier = this.modifier;
        Function0 onAction = this.onAction;
        Function0 onCancel = this.onCancel;
        boolean enabled = this.enabled;
        boolean visible = this.visible;
        int changedFlags2 = this.changedFlags2;
        WeeklyActivityComponentsKt.Offer(value, onClick, modifier, onAction, onCancel, enabled, visible, composer, updateChangedFlags, changedFlags2);
        return f3.z_2.a;
    }
}
