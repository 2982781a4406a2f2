/*
 * Replays the bottom enter key composable of KeyboardInputModes for recomposition. It reuses the
 * enter key state, input method, key size, skin, candidate visuals and label function it last
 * received, and sets the low changed bit to force the run.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.dispatch.InputMethod;
import app.ui.KeyboardSkin;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class KeyboardLayoutLambda implements Function2 {
    /**
     * The field names do not match their contents: $theme holds the InputMethod, $height the enter
     * key size in dp, $modifier the KeyboardSkin and $actions the CandidateVisuals. The call below
     * passes them in constructor order.
     */
    public final KeyboardEnterKey $state;
    public final InputMethod $theme;
    public final float $height;
    public final KeyboardSkin $modifier;
    public final CandidateVisuals $actions;
    public final Function1 $imeActionLabel;
    public final int $changed;

    public KeyboardLayoutLambda(KeyboardEnterKey keyboardEnterKey, InputMethod inputMethod, float enterKeySizeDp, KeyboardSkin modifier, CandidateVisuals visuals, Function1 submitLabel, int $$changed) {
        this.$state = keyboardEnterKey;
        this.$theme = inputMethod;
        this.$height = enterKeySizeDp;
        this.$modifier = modifier;
        this.$actions = visuals;
        this.$imeActionLabel = submitLabel;
        this.$changed = $$changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        KeyboardInputModes.bottomEnterKey(this.$state, this.$theme, this.$height, this.$modifier, this.$actions, this.$imeActionLabel, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1));
        return Unit.INSTANCE;
    }
}
