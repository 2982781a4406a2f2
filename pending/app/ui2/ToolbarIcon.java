/*
 * Serves as one of two composable blocks that differ only in the constructor's parameter order.
 * Kind 0, from (float, int), replays WeeklyActivityComponentsKt.NoMonthlyNotice with the size.
 * Kind 1, from (int, float), draws a drawable resource as an image sized to iconSize. The same two
 * fields are read differently per kind.
 */
package app.ui2;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.PainterResources_androidKt;

import kotlin.jvm.functions.Function2;

public final class ToolbarIcon implements Function2 {
    public final int kind;
    public final float iconSize;
    public final int iconRes;

    /**
     * The float-first signature picks kind 0; iconRes here actually holds the composer change mask
     * for NoMonthlyNotice.
     */
    public ToolbarIcon(float iconSize, int iconRes) {
        this.kind = 0;
        this.iconSize = iconSize;
        this.iconRes = iconRes;
    }

    /**
     * The int-first signature picks kind 1, where iconRes is the drawable resource id to paint.
     */
    public ToolbarIcon(int iconRes, float iconSize) {
        this.kind = 1;
        this.iconRes = iconRes;
        this.iconSize = iconSize;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                int intValue = ((Integer) changedArg).intValue();
                Composer composer = (Composer) composerArg;
                // In kind 0, iconRes is treated as flags: ORing 1 forces the replayed notice to
                // recompose rather than skip.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.iconRes | 1);
                WeeklyActivityComponentsKt.NoMonthlyNotice(this.iconSize, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            default: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) changedArg).intValue();
                // Runs the body unless the low two bits of the incoming mask equal 2 and the
                // composer allows skipping; for example, mask 2 gives arguments (false, 0),
                // letting the composer skip, while mask 0 or 3 always draws.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-277958747, intValue, -1, "com.example.newime.feature.keyboard.ToolbarImageAction.<anonymous>.<anonymous>.<anonymous> (KeyboardChrome.kt:649)");
                    }
                    // No content description is given, so the image is not announced by
                    // accessibility services; the size modifier makes the image a square of
                    // iconSize on each side.
                    ImageKt.Image(PainterResources_androidKt.painterResource(this.iconRes, composer, 0), null, SizeKt.size_3ABfNKs(Modifier.Companion, this.iconSize), null, null, 0.0f, null, composer, 48, 120);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // When skipping, jumps past this group so the previously drawn image stays in
                    // place without re-emitting it.
                    composer.skipToGroupEnd();
                }
                return f3.z_2.a;
            }
        }
    }
}
