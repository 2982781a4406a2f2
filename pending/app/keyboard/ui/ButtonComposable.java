/*
 * Restart lambda that the Compose runtime invokes with a Composer to re-run either
 * KeyboardTextPanels.KeyboardChoiceChip or SetupScreens.SetupPillButton with the arguments
 * captured at construction. classId is fixed by the constructor that was used and picks the
 * target. The shared Object fields label and content hold a different type for each target, so
 * invoke casts them back according to that layout.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import app.ui2.ButtonEmphasis;
import app.ui3.SetupScreens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonComposable implements Function2 {
    public final int classId;
    public final Object label;
    public final boolean selected;
    public final boolean enabled;
    public final Function0 onClick;
    public final Object content;
    public final int changed;

    /**
     * Builds the SetupPillButton form (classId 1), in which label is a String and content is a
     * Modifier.
     */
    public ButtonComposable(String str, boolean z, boolean z2, Function0 function0, Modifier modifier, int i) {
        this.classId = 1;
        this.label = str;
        this.selected = z;
        this.enabled = z2;
        this.onClick = function0;
        this.content = modifier;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0: {
                // The second argument is only checked: a non-Integer fails the cast and null fails
                // getClass, and its value is not used otherwise.
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The saved changed mask gets its low bit set and goes through updateChangedFlags
                // before it is handed back to the composable.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                Function0 function0 = this.onClick;
                ComposableLambda composableLambda = (ComposableLambda) this.content;
                KeyboardTextPanels.KeyboardChoiceChip(this.selected, this.enabled, (ButtonEmphasis) this.label, function0, composableLambda, composer, updatedFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                Function0 function02 = this.onClick;
                Modifier modifier = (Modifier) this.content;
                SetupScreens.SetupPillButton((String) this.label, this.selected, this.enabled, function02, modifier, composer2, updatedFlags2);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Builds the KeyboardChoiceChip form (classId 0); the casts in invoke rely on label being a
     * ButtonEmphasis and content a ComposableLambda.
     */
    public ButtonComposable(boolean z, boolean z2, ButtonEmphasis buttonEmphasis, Function0 function0, ComposableLambda composableLambda, int i) {
        this.classId = 0;
        this.selected = z;
        this.enabled = z2;
        this.label = buttonEmphasis;
        this.onClick = function0;
        this.content = composableLambda;
        this.changed = i;
    }
}
