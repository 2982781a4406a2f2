/*
 * Captures the 23 arguments of a KeyboardKeyLayouts.gridKeyboard call plus its four trailing int
 * masks, and replays that call with the Composer passed to invoke. Whatever the class and field
 * names suggest, each field receives the constructor argument in the same position and is passed
 * back out in that same order. Adding or moving a parameter therefore means changing the
 * constructor, the fields and the call together.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import app.dispatch.InputMethod;
import app.skin.AssetKey2;
import app.ui.KeyboardLayoutSpec;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DatePickerLambda implements Function2 {
    public final InputMethod content;
    public final List colors;
    public final long duration;
    public final List expanded;
    /**
     * Boxed, so it can hold null, and it is forwarded as is.
     */
    public final Long width;
    public final KeyboardLayoutSpec spec;
    public final KeyVisuals visuals;
    public final Function2 height;
    public final Function0 onDismiss;
    public final Function1 onChange;
    public final Function1 onResult;
    public final String label;
    public final AssetKey2 asset;
    public final boolean shape;
    public final Function0 onConfirm;
    public final Modifier modifier;
    public final String scope;
    public final Function0 onCancel;
    public final boolean shown;
    public final boolean visible;
    public final String style;
    public final Function0 onError;
    public final boolean enabled;
    /**
     * changed, changed1 and changed2 are the three change masks. defaults is the fourth int and is
     * treated differently in invoke.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int defaults;

    /**
     * Assigns each parameter to one field with no checks, so null lists or callbacks reach
     * gridKeyboard unchanged.
     */
    public DatePickerLambda(InputMethod inputMethod, List list, long j, List list2, Long l, KeyboardLayoutSpec keyboardLayoutSpec, KeyVisuals keyVisuals, Function2 function2, Function0 function0, Function1 function1, Function1 function12, String str, AssetKey2 assetKey2, boolean z, Function0 function02, Modifier modifier, String str2, Function0 function03, boolean z2, boolean z3, String str3, Function0 function04, boolean z4, int i, int i2, int i3, int i4) {
        this.content = inputMethod;
        this.colors = list;
        this.duration = j;
        this.expanded = list2;
        this.width = l;
        this.spec = keyboardLayoutSpec;
        this.visuals = keyVisuals;
        this.height = function2;
        this.onDismiss = function0;
        this.onChange = function1;
        this.onResult = function12;
        this.label = str;
        this.asset = assetKey2;
        this.shape = z;
        this.onConfirm = function02;
        this.modifier = modifier;
        this.scope = str2;
        this.onCancel = function03;
        this.shown = z2;
        this.visible = z3;
        this.style = str3;
        this.onError = function04;
        this.enabled = z4;
        this.changed = i;
        this.changed1 = i2;
        this.changed2 = i3;
        this.defaults = i4;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only the first mask gets its lowest bit forced on. changed1 and changed2 pass through
        // updateChangedFlags without it, and defaults is handed over untouched as the last
        // argument.
        int i = this.changed | 1;
        int i2 = this.changed1;
        int i3 = this.changed2;
        int i4 = this.defaults;
        KeyboardKeyLayouts.gridKeyboard(this.content, this.colors, this.duration, this.expanded, this.width, this.spec, this.visuals, this.height, this.onDismiss, this.onChange, this.onResult, this.label, this.asset, this.shape, this.onConfirm, this.modifier, this.scope, this.onCancel, this.shown, this.visible, this.style, this.onError, this.enabled, composer, RecomposeScopeImplKt.updateChangedFlags(i), RecomposeScopeImplKt.updateChangedFlags(i2), RecomposeScopeImplKt.updateChangedFlags(i3), i4);
        return Unit.INSTANCE;
    }
}
