/*
 * Restart lambda for the two AI reply composables in KeyboardReplyMemberPanels. $$default picks
 * whether the panel or the input bar is replayed. Both use the captured reply state, runtime
 * callbacks and forced changed mask.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyboardSectionLambda implements Function2 {
    // 0 restarts the reply panel, anything else the reply input bar
    public final int $$default;
    /**
     * This field holds the KeyboardAiReplyState given to the constructor, and both branches pass
     * it on unchanged.
     */
    public final KeyboardAiReplyState $inputVisual;
    public final KeyboardRuntimeCallbacks $callbacks;
    public final int $changed;

    public KeyboardSectionLambda(KeyboardAiReplyState state, KeyboardRuntimeCallbacks callbacks, int $$changed, int default$) {
        this.$$default = default$;
        this.$inputVisual = state;
        this.$callbacks = callbacks;
        this.$changed = $$changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.$$default) {
            case 0:
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();
                KeyboardReplyMemberPanels.AiReplyPanel(this.$inputVisual, this.$callbacks, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1));
                return Unit.INSTANCE;
            default:
                Composer inputBarComposer = (Composer) p1;
                ((Integer) p2).intValue();
                // Any nonzero $$default lands here, and the force bit is set on the mask as in the
                // panel branch.
                KeyboardReplyMemberPanels.AiReplyInputBar(this.$inputVisual, this.$callbacks, inputBarComposer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1));
                return Unit.INSTANCE;
        }
    }
}
