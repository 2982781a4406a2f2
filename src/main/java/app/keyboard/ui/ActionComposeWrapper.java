/*
 * Re-runs KeyboardReplyMemberPanels.KeyboardMemberPanel with the member state, the dismiss
 * callback and the two one-argument callbacks stored at construction. invoke takes the Composer,
 * sets the lowest bit of the stored change mask before updateChangedFlags, and returns Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ActionComposeWrapper implements Function2 {
    /**
     * Chooses the branch in invoke: 0 takes the first branch and any other value the second. Each
     * branch makes a KeyboardMemberPanel call with the same stored arguments.
     */
    private final int kind;
    public final /* synthetic */ Function0 $onDismiss;
    /**
     * $onLeft and $onRight are passed third and fourth. Both are Function1, so swapping them would
     * compile but exchange the two callbacks.
     */
    public final /* synthetic */ Function1 $onLeft;
    public final /* synthetic */ Function1 $onRight;
    public final /* synthetic */ KeyboardMemberState $owner;
    public final /* synthetic */ int $$changed;

    public ActionComposeWrapper(KeyboardMemberState keyboardMemberState, Function0 onDismiss, Function1 onLeft, Function1 onRight, int changed, int kind) {
        this.kind = kind;
        this.$owner = keyboardMemberState;
        this.$onDismiss = onDismiss;
        this.$onLeft = onLeft;
        this.$onRight = onRight;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
        case 0: {
            Composer composer = (Composer) composerArg;
            ((Number)changedArg).intValue();
            KeyboardReplyMemberPanels.KeyboardMemberPanel(this.$owner, this.$onDismiss, this.$onLeft, this.$onRight, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1));
            return Unit.INSTANCE;
        }
        default: {
            Composer composer2 = (Composer) composerArg;
            ((Number)changedArg).intValue();
            KeyboardReplyMemberPanels.KeyboardMemberPanel(this.$owner, this.$onDismiss, this.$onLeft, this.$onRight, composer2, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1));
            return Unit.INSTANCE;
        }
        }
    }
}
