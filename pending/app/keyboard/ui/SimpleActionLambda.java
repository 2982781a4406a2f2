/*
 * Replays one of two single-callback composables with the Composer passed to invoke. Variant 0
 * calls KeyboardToolbarPanelsKt.settingsPanelHeader, and any other variant calls
 * MemberExitRewardDialogKt.closeButton.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.member.MemberExitRewardDialogKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SimpleActionLambda implements Function2 {
    public final int variant;
    public final Function0 content;
    /**
     * Holds the change mask, not a count; invoke sets its lowest bit before updateChangedFlags.
     */
    public final int items;

    /**
     * The first int is the mask and the second the variant, so swapping them changes which
     * composable runs.
     */
    public SimpleActionLambda(int i, int i2, Function0 function0) {
        this.variant = i2;
        this.content = function0;
        this.items = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                KeyboardToolbarPanelsKt.settingsPanelHeader(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.items | 1));
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                MemberExitRewardDialogKt.closeButton(this.content, composer2, RecomposeScopeImplKt.updateChangedFlags(this.items | 1));
                return Unit.INSTANCE;
        }
    }
}
