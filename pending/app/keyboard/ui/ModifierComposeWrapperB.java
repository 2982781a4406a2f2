/*
 * Stores the nine arguments of one KeyboardKeyLayouts.handwritingCanvas call and replays it with
 * the Composer supplied to invoke. It differs from the expanded-canvas wrapper in having no scale
 * density and in passing the Modifier before labelForKey. It keeps one change mask, which gets its
 * lowest bit set before updateChangedFlags.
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

public final class ModifierComposeWrapperB implements Function2 {
    public final /* synthetic */ int $cellWidthPx;
    public final /* synthetic */ int $keyboardHeightPx;
    public final /* synthetic */ Function1 $labelForKey;
    public final /* synthetic */ Modifier $modifier;
    public final /* synthetic */ ImeServiceDispatcher $onAction;
    public final /* synthetic */ ReferenceAdapter $onEdit;
    public final /* synthetic */ HandwritingLearningCallbacks $popupState;
    public final /* synthetic */ KeyboardLayoutSpec $state;
    public final /* synthetic */ int $verticalGap;
    public final /* synthetic */ int $$changed;

    /**
     * The constructor order matches the argument order of handwritingCanvas, with the modifier
     * fifth and labelForKey sixth.
     */
    public ModifierComposeWrapperB(int verticalGap, KeyboardLayoutSpec keyboardLayoutSpec, int cellWidthPx, int keyboardHeightPx, Modifier modifier, Function1 labelForKey, ImeServiceDispatcher imeServiceDispatcher, ReferenceAdapter referenceAdapter, HandwritingLearningCallbacks handwritingLearningCallbacks, int changed) {
        this.$verticalGap = verticalGap;
        this.$state = keyboardLayoutSpec;
        this.$cellWidthPx = cellWidthPx;
        this.$keyboardHeightPx = keyboardHeightPx;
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
        // Returns Unit after the call, because the Function2 contract needs a return value.
        KeyboardKeyLayouts.handwritingCanvas(this.$verticalGap, this.$state, this.$cellWidthPx, this.$keyboardHeightPx, this.$modifier, this.$labelForKey, this.$onAction, this.$onEdit, this.$popupState, (Composer)composerArg, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1));
        return Unit.INSTANCE;
    }
}
