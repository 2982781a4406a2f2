/*
 * Replays the long-press selection popup, for Compose to call when that scope must recompose. It
 * reuses the option list, sizes, layout, alpha, skin and modifier captured from the previous
 * composition and forces the run by setting bit 0 of the changed mask.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.ArrayList;

import app.ui.KeyboardSkin;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyboardGridLambda implements Function2 {
    /**
     * The same list instance is handed over on every replay, so changes made to it elsewhere show
     * up in the next recomposition.
     */
    public final ArrayList $options;
    public final int $$default;
    public final float $p;
    public final float $cellSize;
    public final LongPressPopupLayout $layout;
    public final float $currentAlpha;
    public final KeyboardSkin $glass;
    public final Modifier $modifier;
    public final int $changed;

    public KeyboardGridLambda(ArrayList options, int default$, float p, float cellSize, LongPressPopupLayout layout, float currentAlpha, KeyboardSkin glass, Modifier modifier, int changed) {
        this.$options = options;
        this.$$default = default$;
        this.$p = p;
        this.$cellSize = cellSize;
        this.$layout = layout;
        this.$currentAlpha = currentAlpha;
        this.$glass = glass;
        this.$modifier = modifier;
        this.$changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Here $$default travels as the second argument next to the options, not as a trailing
        // mask.
        LetterKeyGestureKt.longPressSelectionPopup(this.$options, this.$$default, this.$p, this.$cellSize, this.$layout, this.$currentAlpha, this.$glass, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1));
        return Unit.INSTANCE;
    }
}
