/*
 * Reruns one of three composables that each take a single composable content argument. kind 0
 * calls confirmationSurface, 1 calls fidelityMessageCard, and any other value calls
 * fidelityFaqCard. Each gets the same content, the composer passed in, and the stored flags with
 * bit 0 set, passed through updateChangedFlags.
 */
package app.member;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import feature.mine.ui.MinePageComponents;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScopeUpdateLambda implements Function2 {
    public final ComposableLambda content;
    public final int flags;
    public final int kind;

    public ScopeUpdateLambda(ComposableLambda content, int flags, int kind) {
        this.kind = kind;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        ((Integer) changedFlags).intValue();
        switch (this.kind) {
            case 0:
                PurchaseConfirmationDialogsKt.confirmationSurface(
                        this.content,
                        (Composer) composerObject,
                        RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)
                );
                return Unit.INSTANCE;
            case 1:
                MinePageComponents.fidelityMessageCard(
                        this.content,
                        (Composer) composerObject,
                        RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)
                );
                return Unit.INSTANCE;
            // Values such as 2 or -1 both end here.
            default:
                MinePageComponents.fidelityFaqCard(
                        this.content,
                        (Composer) composerObject,
                        RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)
                );
                return Unit.INSTANCE;
        }
    }
}
