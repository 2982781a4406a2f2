/*
 * Replays the key label composable of KeyboardKeyContent for recomposition. It reuses the resolved
 * text, color, enabled flag, candidate visuals and asset key it was last drawn with.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.skin.AssetKey;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyboardTextLambda implements Function2 {
    public final String $resolved;
    public final long $color;
    public final boolean $enabled;
    public final CandidateVisuals $spec;
    public final AssetKey $content;

    public final int $changed;

    public KeyboardTextLambda(String resolved, long color, boolean enabled, CandidateVisuals spec, AssetKey content, int $changed) {
        this.$resolved = resolved;
        this.$color = color;
        this.$enabled = enabled;
        this.$spec = spec;
        this.$content = content;
        this.$changed = $changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // The stored mask gets bit 0 set so the restart is forced. The int given to invoke only
        // has to be an Integer.
        KeyboardKeyContent.FigmaKeyLabel(this.$resolved, this.$color, this.$enabled, this.$spec, this.$content, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1));
        return Unit.INSTANCE;
    }
}
