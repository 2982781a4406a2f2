/*
 * Content lambda that draws the keyboard mode arrow drawable as a square image of side modeSize,
 * with no content description. It follows Compose's skip protocol and reports trace events only
 * while tracing is on.
 */
package app.keyboard.ui;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.PainterResources_androidKt;

import com.ggdfwl.imezmsrf.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyboardModeArrowIcon implements Function2 {
    public final float modeSize;

    public KeyboardModeArrowIcon(float modeSize) {
        this.modeSize = modeSize;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer $composer = (Composer) p1;
        int $changed = (Integer) p2;
        // For example, $changed 2 gives shouldExecute(false, 0), so an unforced call may skip to
        // the group end and keep the last output. A value of 3 gives (true, 1), and the image is
        // drawn.
        if (!$composer.shouldExecute((($changed & 3) != 2), $changed & 1)) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1646617835, $changed, -1, "com.valmetia.newime.feature.keyboard.KeyboardToolbar.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (KeyboardChrome.kt:263)");
            }
            // The defaults mask 120 sets bits 3 to 6, so alignment, content scale, alpha and color
            // filter take Image's defaults.
            ImageKt.Image(PainterResources_androidKt.painterResource(R.drawable.redesign_keyboard_mode_arrow, $composer, 0), null, SizeKt.size_3ABfNKs(Modifier.Companion, this.modeSize), null, null, 0.0f, null, $composer, 48, 120);
            // traceEventEnd runs only when a start was reported above, which keeps the pair
            // balanced.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
