/*
 * Draws a key's label as centered text in the given color and style when run as a composable
 * lambda. FontFileParser.createStyledText combines the label string with the key's legacyFallback
 * to build the text shown. The whole body is skipped when Compose reports that nothing changed.
 */
package app.keyboard.ui;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.style.TextAlign;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyLabelContent implements Function2 {
    public final /* synthetic */ String $label;
    public final /* synthetic */ KeyVisuals $keyItem;
    public final /* synthetic */ long $labelColor;
    public final /* synthetic */ TextStyle $labelTextStyle;

    public KeyLabelContent(KeyVisuals keyVisuals, String label, long labelColor, TextStyle textStyle) {
        this.$keyItem = keyVisuals;
        this.$label = label;
        this.$labelColor = labelColor;
        this.$labelTextStyle = textStyle;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = ((Number)changedArg).intValue();
        // The body runs unless the low two bits of the mask equal 2, and bit 0 is passed as the
        // force flag. For example, a mask of 2 with no forced run usually skips, while 0 or 3
        // executes.
        if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
            // The trace calls are paired, so traceEventEnd runs only when tracing is on, matching
            // the start.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-867598207, intValue, -1, "com.example.newime.feature.keyboard.KeyButton.<anonymous>.<anonymous>.<anonymous> (KeyboardTextPanels.kt:578)");
            }
            int center = TextAlign.Companion.getCenter_e0LSkKk();
            // Only the text, color, center alignment and style are set here. The other Text
            // parameters get zero or null values.
            TextKt.Text_IbK3jfQ(FontFileParser.createStyledText(this.$keyItem.legacyFallback, this.$label), null, this.$labelColor, 0L, null, null, null, 0L, null, TextAlign.box_impl(center), 0L, 0, false, 1, 0, null, null, this.$labelTextStyle, composer, 0, 3072, 122362);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping jumps past this group, so the previously emitted text stays in place.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
