/*
 * Replays one of three composable calls with the Composer given to invoke: variant 0 calls
 * KeyboardChromeKt.candidateGrid, 1 calls KeyboardTextPanels.ClipboardPanel and 2 calls
 * SettingsControls.SliderRow. Each constructor fixes its own variant and reuses the shared fields
 * for different types. The casts in invoke hold because the variant and the field contents are
 * always set together by one constructor.
 */
package app.keyboard.ui;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import app.ui.KeyboardLayoutSpec;
import app.util.range.FloatRange;
import app.ui.settings.SettingsControls;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DeferredComposable implements Function2 {
    public final int variant;
    public final int index;
    public final Object data;
    public final Object primary;
    public final boolean enabled;
    /**
     * Typed as the common Function supertype so it can hold the Function0 of variants 0 and 2 and
     * the Function1 of variant 1.
     */
    public final Function callback;
    public final Object secondary;
    public final int changed;

    /**
     * Variant 0: primary is the layout spec, secondary the Function2 and data the candidate list.
     */
    public DeferredComposable(List list, boolean z, KeyboardLayoutSpec keyboardLayoutSpec, int i, Function2 function2, Function0 function0, int i2) {
        this.variant = 0;
        this.data = list;
        this.enabled = z;
        this.primary = keyboardLayoutSpec;
        this.index = i;
        this.secondary = function2;
        this.callback = function0;
        this.changed = i2;
    }

    /**
     * Variant 2: data holds the FloatRange, primary the Function1 and secondary the
     * MutableInteractionSource. index becomes SliderRow's first argument.
     */
    public DeferredComposable(int i, FloatRange floatRange, Function1 function1, boolean z, Function0 function0, MutableInteractionSource mutableInteractionSource, int i2) {
        this.variant = 2;
        this.index = i;
        this.data = floatRange;
        this.primary = function1;
        this.enabled = z;
        this.callback = function0;
        this.secondary = mutableInteractionSource;
        this.changed = i2;
    }

    /**
     * Variant 1: primary is the layout spec, secondary the CandidateLayout and data the list,
     * taken in a different parameter order from variant 0.
     */
    public DeferredComposable(KeyboardLayoutSpec keyboardLayoutSpec, CandidateLayout candidateLayout, boolean z, int i, List list, Function1 function1, int i2) {
        this.variant = 1;
        this.primary = keyboardLayoutSpec;
        this.secondary = candidateLayout;
        this.enabled = z;
        this.index = i;
        this.data = list;
        this.callback = function1;
        this.changed = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                KeyboardChromeKt.candidateGrid((List) this.data, this.enabled, (KeyboardLayoutSpec) this.primary, this.index, (Function2) this.secondary, (Function0) this.callback, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                KeyboardTextPanels.ClipboardPanel((KeyboardLayoutSpec) this.primary, (CandidateLayout) this.secondary, this.enabled, this.index, (List) this.data, (Function1) this.callback, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            // Reached for variant 2, the only value left once the other two constructors are
            // accounted for.
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                SettingsControls.SliderRow(this.index, (FloatRange) this.data, (Function1) this.primary, this.enabled, (Function0) this.callback, (MutableInteractionSource) this.secondary, composer3, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
