/*
 * Content lambda that draws a key's label through KeyboardKeyContent with the text, colour,
 * highlight, visuals and asset key it captured, and skips the work when Compose reports nothing to
 * redraw.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.skin.AssetKey;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FigmaKeyComposable implements Function2 {
    public final String text;
    public final long textColor;
    public final boolean highlighted;
    public final KeyVisuals visuals;
    public final AssetKey assetKey;

    public FigmaKeyComposable(String text, long textColor, boolean highlighted, KeyVisuals keyVisuals, AssetKey assetKey) {
        this.text = text;
        this.textColor = textColor;
        this.highlighted = highlighted;
        this.visuals = keyVisuals;
        this.assetKey = assetKey;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = (Integer) obj2;
        // shouldExecute receives whether the low two mask bits differ from 2, plus bit 0; when
        // those bits equal 2 it may skip, and skipToGroupEnd then keeps the earlier output.
        if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
            // The tracing calls run only while a trace is being recorded, and they bracket the
            // label call.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1514193079, intValue, -1, "com.example.ime.feature.keyboard.FigmaKey.<anonymous>.<anonymous>.<anonymous> (KeyboardKeyContent.kt:166)");
            }
            // Passes a changed mask of 0 to the label.
            KeyboardKeyContent.FigmaKeyLabel(this.text, this.textColor, this.highlighted, this.visuals, this.assetKey, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
