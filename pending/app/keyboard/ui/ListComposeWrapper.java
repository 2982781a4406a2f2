/*
 * Replays a call to KeyboardKeyLayouts.handwritingKeys with the eleven arguments captured at
 * construction plus the Composer passed to invoke. Both change masks are reprocessed with
 * updateChangedFlags, and the first also gets its lowest bit set so Compose treats the replay as
 * forced. The order in which the values reach handwritingKeys is the one in invoke, not the field
 * order.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import app.ui.KeyboardLayoutSpec;
import app.ui3.ImeServiceDispatcher;
import app.ui3.ReferenceAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListComposeWrapper implements Function2 {
    public final /* synthetic */ int $cellWidthPx;
    public final /* synthetic */ int $scaleDensity;
    public final /* synthetic */ List $keyboardLabels;
    public final /* synthetic */ Function1 $labelForKey;
    /**
     * $onAction, $onEdit and $popupState hold a dispatcher, a reference adapter and handwriting
     * callbacks, in that order, whatever their names suggest.
     */
    public final /* synthetic */ ImeServiceDispatcher $onAction;
    public final /* synthetic */ ReferenceAdapter $onEdit;
    public final /* synthetic */ HandwritingLearningCallbacks $popupState;
    public final /* synthetic */ KeyboardLayoutSpec $state;
    public final /* synthetic */ KeyVisuals $theme;
    /**
     * A boolean passed as the fifth argument of handwritingKeys.
     */
    public final /* synthetic */ boolean $tonalElevation;
    public final /* synthetic */ int $verticalGap;
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ int $$changed1;

    public ListComposeWrapper(int verticalGap, KeyboardLayoutSpec keyboardLayoutSpec, KeyVisuals theme, List list, boolean tonalElevation, int cellWidthPx, int scaleDensity, Function1 labelForKey, ImeServiceDispatcher imeServiceDispatcher, ReferenceAdapter referenceAdapter, HandwritingLearningCallbacks handwritingLearningCallbacks, int changed, int changed1) {
        this.$verticalGap = verticalGap;
        this.$state = keyboardLayoutSpec;
        this.$theme = theme;
        this.$keyboardLabels = list;
        this.$tonalElevation = tonalElevation;
        this.$cellWidthPx = cellWidthPx;
        this.$scaleDensity = scaleDensity;
        this.$labelForKey = labelForKey;
        this.$onAction = imeServiceDispatcher;
        this.$onEdit = referenceAdapter;
        this.$popupState = handwritingLearningCallbacks;
        this.$$changed = changed;
        this.$$changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Number)changedArg).intValue();
        // The argument order must match handwritingKeys exactly. Swapping the int values
        // $cellWidthPx and $scaleDensity would compile and silently pass the wrong numbers.
        KeyboardKeyLayouts.handwritingKeys(this.$verticalGap, this.$state, this.$theme, this.$keyboardLabels, this.$tonalElevation, this.$cellWidthPx, this.$scaleDensity, this.$labelForKey, this.$onAction, this.$onEdit, this.$popupState, (Composer)composerArg, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1), RecomposeScopeImplKt.updateChangedFlags(this.$$changed1));
        return Unit.INSTANCE;
    }
}
