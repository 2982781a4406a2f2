/*
 * Replays an AdaptiveCandidateText call from saved arguments so Compose can restart it from its
 * recompose scope.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextComposableLambda implements Function2 {
    public final Modifier modifier;
    public final int changed;
    public final int defaults;
    public final FontWeight fontWeight;
    public final String text;
    public final long textSize;
    public final long lineHeight;
    public final int maxLines;
    public final int overflow;

    /**
     * Argument order is text, text size, line height, modifier, font weight, maxLines, overflow,
     * then the change and defaults bit sets; all are stored unchanged.
     */
    public TextComposableLambda(String str, long j, long j2, Modifier modifier, FontWeight fontWeight, int i, int i2, int i3, int i4) {
        this.text = str;
        this.textSize = j;
        this.lineHeight = j2;
        this.modifier = modifier;
        this.fontWeight = fontWeight;
        this.maxLines = i;
        this.overflow = i2;
        this.changed = i3;
        this.defaults = i4;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        // Bit 0 is forced on in the change bits before normalising, while defaults goes through
        // untouched as the last argument, so optional parameters that took defaults in the first
        // call still do.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        CandidateTextKt.AdaptiveCandidateText(this.text, this.textSize, this.lineHeight, this.modifier, this.fontWeight, this.maxLines, this.overflow, composer, updateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
