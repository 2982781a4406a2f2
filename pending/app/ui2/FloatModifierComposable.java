/*
 * Captures every argument of one FidelitySliderKt.FidelitySlider call so that it can be replayed
 * against a Composer. invoke forwards the stored values in the order the constructor received
 * them. It recomputes the two changed masks and passes the defaults mask through unchanged. The
 * field names follow no pattern tied to the slider's parameters, so what each field holds is fixed
 * by the constructor's assignments and by its position in the forwarded call.
 */
package app.ui2;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.util.range.FloatRange;

public final class FloatModifierComposable implements Function2 {
    public final int $$changed;
    public final int $$changed1;
    public final int $$default;
    public final Modifier.Companion $action;
    public final String $category;
    public final FloatRange $closable;
    public final boolean $forceImeEnableState;
    public final float $height;
    public final MutableInteractionSource $icon;
    public final int $id;
    public final List<Integer> $items;
    public final long $left;
    public final Function1<Integer, Unit> $popup;
    public final Function0<Unit> $prettyPrintOverride;
    public final List<Integer> $receivedAt;
    public final long $right;

    /**
     * Each parameter is stored once. The last three ints arrive as changed, changed1 and defaults:
     * invoke passes the first two as the pair of changed masks and the third as the defaults word.
     */
    public FloatModifierComposable(float f, Function1 function1, FloatRange floatRange, Modifier.Companion companion, boolean forceImeEnableState, int id, List items, String category, long left, long right, List receivedAt, Function0 function0, MutableInteractionSource mutableInteractionSource, int changed, int changed1, int defaults) {
        this.$height = f;
        this.$popup = function1;
        this.$closable = floatRange;
        this.$action = companion;
        this.$forceImeEnableState = forceImeEnableState;
        this.$id = id;
        this.$items = items;
        this.$category = category;
        this.$left = left;
        this.$right = right;
        this.$receivedAt = receivedAt;
        this.$prettyPrintOverride = function0;
        this.$icon = mutableInteractionSource;
        this.$$changed = changed;
        this.$$changed1 = changed1;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only the first mask gets its lowest bit set. The second goes through updateChangedFlags
        // without that bit, and the defaults mask is not converted at all.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed1);
        MutableInteractionSource mutableInteractionSource = this.$icon;
        int i = this.$$default;
        // The thirteen captured values go out in constructor order, followed by the Composer and
        // then the two converted masks and the defaults word.
        FidelitySliderKt.FidelitySlider(this.$height, this.$popup, this.$closable, this.$action, this.$forceImeEnableState, this.$id, this.$items, this.$category, this.$left, this.$right, this.$receivedAt, this.$prettyPrintOverride, mutableInteractionSource, composer, updateChangedFlags, updateChangedFlags2, i);
        return Unit.INSTANCE;
    }
}
