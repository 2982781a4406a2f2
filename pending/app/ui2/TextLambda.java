/*
 * Repeats a single illustrated empty state call with the captured text, Modifier, action label,
 * color and masks; it has no kind switch.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextLambda implements Function2 {
    public final String $text;
    public final Modifier $modifier;
    public final String $action;
    public final long $textColor;
    public final int $changed;
    public final int $changed1;

    public TextLambda(String text, Modifier modifier, String action, long textColor, int changed, int changed1) {
        $text = text;
        $modifier = modifier;
        $action = action;
        $textColor = textColor;
        $changed = changed;
        $changed1 = changed1;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // Only $changed gets bit 0; $changed1 is forwarded unaltered as the last argument, and the
        // color stays a primitive long.
        int $dirty = $changed | 1;
        IllustratedEmptyStateKt.illustratedEmptyState($text, $modifier, $action,$textColor,(Composer) p0,RecomposeScopeImplKt.updateChangedFlags($dirty),$changed1);
        return Unit.INSTANCE;
    }
}
