/*
 * One Function2 class serves two small composable bodies, chosen by kind at construction: a text
 * label, or a rounded close icon whose content description is the stored text. Both have the same
 * shape. They skip when Compose says the group need not run; otherwise they emit the element
 * between optional trace markers.
 */
package feature.mine.ui;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.rounded.CloseKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.ime.util.ImeMath;

public final class LabelAndIconContent implements Function2 {
    // 0 draws the text as a label, any other value draws a close icon described by the text
    public final int kind;
    public final String $text;

    public LabelAndIconContent(String str, int i) {
        this.kind = i;
        this.$text = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        String str = this.$text;
        switch (i) {
            case 0: {
                Composer composer = (Composer) obj;
                int intValue = ((Number) obj2).intValue();
                // (intValue & 3) != 2 is false only when the low two bits are binary 10. For
                // example, a mask of 6 leaves 2 and passes false, which lets the composer skip,
                // while 7 leaves 3 and passes true.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        // Tracing starts only when a trace is in progress, and each start is
                        // paired with the matching end below.
                        ComposerKt.traceEventStart(-387577732, intValue, -1, "com.valmetia.newime.feature.mine.PersonalProfileContent.<anonymous>.<anonymous> (PersonalProfileSection.kt:371)");
                    }
                    TextKt.Text__4IGK_g(str, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // When the body is skipped, skipToGroupEnd keeps the element emitted earlier
                    // in place instead of emitting nothing.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Number) obj2).intValue();
                if (composer2.shouldExecute((intValue2 & 3) != 2, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1601159837, intValue2, -1, "com.valmetia.newime.app.UpdateDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UpdateDialog.kt:206)");
                    }
                    // The tint comes from the color set read through ImeMath.currentColors, so the
                    // icon takes its color from that set rather than from a fixed value.
                    IconKt.Icon_ww6aTOc(CloseKt.getClose(Icons.Rounded.INSTANCE), str, null, ImeMath.currentColors(composer2, 0).iconTint(), composer2, 0, 4);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
