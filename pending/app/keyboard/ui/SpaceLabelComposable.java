/*
 * Draws the centred text label of a space key. The label text comes from a skin role override,
 * with a fixed fallback, and is turned into styled text using the stored element. It is then drawn
 * with the stored colour, font size and font family. Runs as a composable lambda and skips when
 * its inputs are unchanged.
 */
package app.keyboard.ui;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.style.TextAlign;

import app.skin.SkinRoleOverride;

import kotlin.jvm.functions.Function2;

public final class SpaceLabelComposable implements Function2 {
    public final long $color;
    public final long $fontSize;
    public final WritableElement $label;
    public final FontFamily $stream;
    public final SkinRoleOverride $style;

    public SpaceLabelComposable(WritableElement writableElement, SkinRoleOverride skinRoleOverride, long j, long j2, FontFamily fontFamily) {
        this.$label = writableElement;
        this.$style = skinRoleOverride;
        this.$color = j;
        this.$fontSize = j2;
        this.$stream = fontFamily;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int intValue = ((Number) p2).intValue();
        // Runs the body unless the low two flag bits equal 2, meaning the inputs did not change.
        if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-687756168, intValue, -1, "com.example.inputapp.feature.keyboard.SpaceVoiceIcon.<anonymous>.<anonymous> (KeyboardVoiceGesture.kt:341)");
            }
            String text = this.$style.label;
            // A missing or blank label falls back to the default space text.
            if (text != null && D3.s.b0(text)) {
                text = null;
            }
            if (text == null) {
                text = "空格";
            }
            // Merges the stored element with the chosen text to build the annotated string that is
            // actually shown.
            AnnotatedString annotationString = FontFileParser.createStyledText(this.$label, text);
            TextAlign align = TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk());
            // Colour, font size and font family come from the constructor, and alignment is
            // centred. The remaining numbers are flag arguments telling Text which parameters keep
            // their defaults.
            TextKt.Text_IbK3jfQ(annotationString, null, this.$color, this.$fontSize, null, null, this.$stream, 0L, null, align, 0L, 0, false, 1, 0, null, null, null, composer, 0, 3072, 253362);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Inputs are unchanged and skipping is allowed, so the earlier text stays as drawn.
            composer.skipToGroupEnd();
        }
        return f3.z_2.a;
    }
}
