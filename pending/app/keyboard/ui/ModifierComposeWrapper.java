/*
 * Keeps the ten arguments of one KeyboardKeyLayouts.expandedHandwritingCanvas call and repeats the
 * call with the Composer given to invoke, returning Unit. Unlike the handwritingKeys wrapper, it
 * carries a Modifier and a keyboard height but no theme, label list or boolean. It keeps only one
 * change mask, whose lowest bit is set before updateChangedFlags.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.ui.KeyboardLayoutSpec;
import app.ui3.ImeServiceDispatcher;
import app.ui3.ReferenceAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ModifierComposeWrapper implements Function2 {
    public final /* synthetic */ int $cellWidthPx;
    public final /* synthetic */ int $keyboardHeightPx;
    public final /* synthetic */ Function1 $labelForKey;
    public final /* synthetic */ Modifier $modifier;
    public final /* synthetic */ ImeServiceDispatcher $onAction;
    public final /* synthetic */ ReferenceAdapter $onEdit;
    public final /* synthetic */ HandwritingLearningCallbacks $popupState;
    public final /* synthetic */ int $scaleDensity;
    public final /* synthetic */ KeyboardLayoutSpec $state;
    public final /* synthetic */ int $verticalGap;
    public final /* synthetic */ int $$changed;

    /**
     * Parameters arrive in the same order that invoke passes them on to expandedHandwritingCanvas.
     */
    public ModifierComposeWrapper(int verticalGap, KeyboardLayoutSpec keyboardLayoutSpec, int cellWidthPx, int keyboardHeightPx, int scaleDensity, Function1 labelForKey, Modifier modifier, ImeServiceDispatcher imeServiceDispatcher, ReferenceAdapter referenceAdapter, HandwritingLearningCallbacks handwritingLearningCallbacks, int changed) {
        this.$verticalGap = verticalGap;
        this.$state = keyboardLayoutSpec;
        this.$cellWidthPx = cellWidthPx;
        this.$keyboardHeightPx = keyboardHeightPx;
        this.$scaleDensity = scaleDensity;
        this.$labelForKey = labelForKey;
        this.$modifier = modifier;
        this.$onAction = imeServiceDispatcher;
        this.$onEdit = referenceAdapter;
        this.$popupState = handwritingLearningCallbacks;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Number)changedArg).intValue();
        // The call is positional, and $cellWidthPx, $keyboardHeightPx and $scaleDensity are all
        // ints. Reordering them would compile but send the wrong values.
        KeyboardKeyLayouts.expandedHandwritingCanvas(this.$verticalGap, this.$state, this.$cellWidthPx, this.$keyboardHeightPx, this.$scaleDensity, this.$labelForKey, this.$modifier, this.$onAction, this.$onEdit, this.$popupState, (Composer)composerArg, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1));
        return Unit.INSTANCE;
    }
}
