/*
 * Wraps a composable call as a Function2 of a Composer and an Int. Each call re-invokes
 * MemberPresentationEffect with the captured content and seed, using the stored changed flags.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableCallWrapper implements Function2 {
    public final long seed;
    public final Function0 content;
    public final int changedFlags;
    public ComposableCallWrapper(Function0 function0, long j, int i) {

        this.seed = j;

        this.content = function0;

        this.changedFlags = i;

    }

    public final Object invoke(Object composerObj, Object intObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) intObj).intValue();
        // The stored flags get bit 1 ORed in and pass through updateChangedFlags before they reach
        // the call. The incoming Int is not used for this.
        AppMemberOverlaysKt.MemberPresentationEffect(content, seed, composer, RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1));
        return Unit.INSTANCE;
    }
}
