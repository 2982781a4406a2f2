/*
 * Replays a KeyboardToolbarPanelsKt.settingsPanel call with the Composer passed to invoke, using
 * the captured list, preferences, flags, callbacks and service reference. Both branches of invoke
 * build the same call from the same fields, so the stored variant does not alter the call made.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.ArrayList;

import app.remote.ImeServiceRef;
import app.settings.backup.InputPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListContentLambda implements Function2 {
    public final int variant;
    public final ArrayList items;
    public final InputPreferences preferences;
    public final boolean enabled;
    public final boolean expanded;
    public final Function1 onItemClick;
    public final ImeServiceRef imeService;
    public final boolean editable;
    public final Function1 onToggle;
    public final int changed;

    /**
     * Watch the last two ints: the second-to-last is the change mask and the last is stored as
     * variant.
     */
    public ListContentLambda(ArrayList arrayList, InputPreferences inputPreferences, boolean z, boolean z2, Function1 function1, ImeServiceRef imeServiceRef, boolean z3, Function1 function12, int i, int i2) {
        this.variant = i2;
        this.items = arrayList;
        this.preferences = inputPreferences;
        this.enabled = z;
        this.expanded = z2;
        this.onItemClick = function1;
        this.imeService = imeServiceRef;
        this.editable = z3;
        this.onToggle = function12;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The change mask gets its lowest bit set before conversion. For instance, a
                // captured changed of 6 reaches updateChangedFlags as 7.
                int i = this.changed | 1;
                ArrayList arrayList = this.items;
                ImeServiceRef imeServiceRef = this.imeService;
                KeyboardToolbarPanelsKt.settingsPanel(arrayList, this.preferences, this.enabled, this.expanded, this.onItemClick, imeServiceRef, this.editable, this.onToggle, composer, RecomposeScopeImplKt.updateChangedFlags(i));
                return Unit.INSTANCE;
            // Taken for every variant other than 0.
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int i2 = this.changed | 1;
                ArrayList arrayList2 = this.items;
                ImeServiceRef imeServiceRef2 = this.imeService;
                KeyboardToolbarPanelsKt.settingsPanel(arrayList2, this.preferences, this.enabled, this.expanded, this.onItemClick, imeServiceRef2, this.editable, this.onToggle, composer2, RecomposeScopeImplKt.updateChangedFlags(i2));
                return Unit.INSTANCE;
        }
    }
}
