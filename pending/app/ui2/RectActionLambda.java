/*
 * Repeats one of two voice reading guide composables, chosen by kind, with the anchor bounds and
 * two callbacks captured at construction. invoke casts its first argument to the Composer and
 * ignores the second. It sets bit 0 of the captured changed mask and returns Unit after the call.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.geometry.Rect;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RectActionLambda implements Function2 {

     // selects which composable is re-invoked on recomposition
     public final int kind;
     public final Rect $anchorBounds;
     public final Function0 $onApply;
     public final Function0 $onSkip;
     public final int $changed;

    /**
     * Kind 0 selects the overlay; any other value, not only 1, selects the content composable.
     */
    public RectActionLambda(Rect anchorBounds,Function0 apply,Function0 skip,int changed, int param) {
        kind = param;
        $anchorBounds = anchorBounds;
        $onApply = apply;
        $onSkip = skip;
        $changed = changed;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0 ->{
                Composer $composer = (Composer) p0;
                // With a captured mask of 0, the overlay receives updateChangedFlags(1); apply and
                // skip keep their constructor order.
                int $changed = this.$changed | 1;
                VoiceReadingGuideUi.VoiceReadingGuideOverlay(
                        $anchorBounds,
                        $onApply,
                        $onSkip,
                        $composer,
                        RecomposeScopeImplKt.updateChangedFlags($changed)
                );
            }
            default ->{
                Composer $composer = (Composer) p0;
                int $changed = this.$changed | 1;
                VoiceReadingGuideUi.VoiceReadingGuideContent(
                        $anchorBounds,
                        $onApply,
                        $onSkip,
                        $composer,
                        RecomposeScopeImplKt.updateChangedFlags($changed)
                );
            }
        }
        return Unit.INSTANCE;
    }
  
}
