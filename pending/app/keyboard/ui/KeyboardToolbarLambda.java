/*
 * Restart lambda shared by the emoji keys and the symbol key row of KeyboardInputModes. The
 * constructor chosen fixes which one is replayed: the one taking the skin first selects the symbol
 * key row, and the one taking the label list first selects the emoji keys. Both replays pass the
 * same skin, candidate visuals, label list and callback.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import app.ui.KeyboardSkin;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class KeyboardToolbarLambda implements Function2 {
    // 0 restarts the emoji keys, anything else the symbol key row
    public final int $$default;
    public final KeyboardSkin $skin;
    public final CandidateVisuals $buttonVisual;
    public final List $emojiLabels;
    public final Function1 $onEmpty;
    public final int $changed;

    /**
     * This sets $$default to 1. The two constructors differ only in the order of their first two
     * parameter types, so swapping those arguments at a call site changes which row is replayed.
     */
    public KeyboardToolbarLambda(KeyboardSkin skin, CandidateVisuals buttonVisual, List emojiLabels, Function1 onEmpty, int changed) {
        this.$$default = 1;
        this.$skin = skin;
        this.$buttonVisual = buttonVisual;
        this.$emojiLabels = emojiLabels;
        this.$onEmpty = onEmpty;
        this.$changed = changed;
    }

    public KeyboardToolbarLambda(List emojiLabels, KeyboardSkin skin, CandidateVisuals buttonVisual, Function1 onEmpty, int changed) {
        this.$$default = 0;
        this.$emojiLabels = emojiLabels;
        this.$skin = skin;
        this.$buttonVisual = buttonVisual;
        this.$onEmpty = onEmpty;
        this.$changed = changed;
    }

    @Override
    public Object invoke(Object $composer, Object $force) {
        switch (this.$$default) {
            case 0: {
                Composer composer = (Composer) $composer;
                ((Integer) $force).intValue();
                // The forced mask goes first and the composer fourth in both calls, which is not
                // the order of the fields.
                KeyboardInputModes.emojiKeys(RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1), this.$skin, this.$buttonVisual, composer, this.$emojiLabels, this.$onEmpty);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) $composer;
                ((Integer) $force).intValue();
                // The list named for emoji labels is passed to the symbol row as well.
                KeyboardInputModes.symbolKeyRow(RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1), this.$skin, this.$buttonVisual, composer, this.$emojiLabels, this.$onEmpty);
                return Unit.INSTANCE;
            }
        }
    }
}
