/*
 * Restart lambda that re-runs KeyboardChromeKt.keyboardToolbar on a Composer with the toolbar
 * state, skin, visuals, flags and callbacks captured when it was built.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.dispatch.ImeUiState;
import app.ui.KeyboardSkin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentComposable implements Function2 {
    public final ImeUiState uiState;
    public final KeyboardSkin skin;
    public final KeyVisuals visuals;
    public final int position;
    public final long accentColor;
    public final boolean enabled;
    public final boolean expanded;
    public final boolean visible;
    public final Function0 onCollapse;
    public final Function1 onSelect;
    public final Function0 onExpand;
    public final Function1 onAction;
    public final HandwritingLearningCallbacks callbacks;
    /**
     * The thirteen arguments that come before the Composer are covered by two changed masks,
     * changed and changed1, which are forwarded in that order.
     */
    public final int changed;
    public final int changed1;

    /**
     * Each argument is stored once in a final field, so every re-run repeats the same toolbar
     * call.
     */
    public ContentComposable(ImeUiState imeUiState, KeyboardSkin keyboardSkin, KeyVisuals keyVisuals, int position, long accentColor, boolean enabled, boolean expanded, boolean visible, Function0 onCollapse, Function1 onSelect, Function0 onExpand, Function1 onAction, HandwritingLearningCallbacks handwritingLearningCallbacks, int changed, int changed1) {
        this.uiState = imeUiState;
        this.skin = keyboardSkin;
        this.visuals = keyVisuals;
        this.position = position;
        this.accentColor = accentColor;
        this.enabled = enabled;
        this.expanded = expanded;
        this.visible = visible;
        this.onCollapse = onCollapse;
        this.onSelect = onSelect;
        this.onExpand = onExpand;
        this.onAction = onAction;
        this.callbacks = handwritingLearningCallbacks;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument is only checked to be a non-null Integer; the stored masks drive the
        // re-run.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only the first mask gets the low bit before updateChangedFlags; changed1 is updated
        // without it.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        Function1 function1 = this.onAction;
        HandwritingLearningCallbacks handwritingLearningCallbacks = this.callbacks;
        KeyboardChromeKt.keyboardToolbar(this.uiState, this.skin, this.visuals, this.position, this.accentColor, this.enabled, this.expanded, this.visible, this.onCollapse, this.onSelect, this.onExpand, function1, handwritingLearningCallbacks, composer, updatedFlags, updatedFlags2);
        return Unit.INSTANCE;
    }
}
