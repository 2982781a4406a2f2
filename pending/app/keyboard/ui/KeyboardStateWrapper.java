/*
 * Captures the arguments of one KeyboardKeyLayouts.letterKeys call and replays it with a new
 * Composer when invoked, returning Unit. The constructor only copies values, so each replay uses
 * the same InputMethod, layout spec, visuals, pointer coordinator, two long values and edit
 * callback.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.dispatch.InputMethod;
import app.ui.KeyboardLayoutSpec;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class KeyboardStateWrapper implements Function2 {
    public final /* synthetic */ InputMethod keyboard;
    public final /* synthetic */ KeyboardLayoutSpec $modifier;
    public final /* synthetic */ KeyVisuals $state;
    public final /* synthetic */ PointerCoordinator $pointerManager;
    /**
     * A long passed unchanged as the fifth argument of letterKeys. $onAction, also a long, is the
     * sixth, so swapping them would compile but exchange the values.
     */
    public final /* synthetic */ long $popupState;
    public final /* synthetic */ long $onAction;
    public final /* synthetic */ Function1 $onEdit;
    public final /* synthetic */ int $$changed;

    public KeyboardStateWrapper(InputMethod inputMethod, KeyboardLayoutSpec keyboardLayoutSpec, KeyVisuals keyVisuals, PointerCoordinator pointerCoordinator, long popupState, long onAction, Function1 onEdit, int changed) {
        this.keyboard = inputMethod;
        this.$modifier = keyboardLayoutSpec;
        this.$state = keyVisuals;
        this.$pointerManager = pointerCoordinator;
        this.$popupState = popupState;
        this.$onAction = onAction;
        this.$onEdit = onEdit;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Number)changedArg).intValue();
        // Only one change mask is carried, and its lowest bit is set before updateChangedFlags.
        KeyboardKeyLayouts.letterKeys(this.keyboard, this.$modifier, this.$state, this.$pointerManager, this.$popupState, this.$onAction, this.$onEdit, (Composer)composerArg, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1));
        return Unit.INSTANCE;
    }
}
