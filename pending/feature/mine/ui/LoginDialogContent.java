/*
 * Restart body for MineScreen. It captures the screen's flags, labels, callbacks, ui state, inner
 * content lambda and modifier, together with two change words. On invoke it calls MineScreen again
 * with the given Composer. The Integer argument is unboxed and ignored, and the stored change
 * words are transformed on each call rather than updated in place.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LoginDialogContent implements Function2 {
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final String label;
    public final boolean thirdFlag;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function1 firstCallback;
    public final MineUiState uiState;
    public final Function0 thirdAction;
    public final Function1 secondCallback;
    public final String secondLabel;
    public final Function0 fourthAction;
    public final Function0 fifthAction;
    public final Function0 sixthAction;
    /**
     * Composable content passed through to MineScreen; this class never invokes it itself.
     */
    public final ComposableLambda content;
    public final Modifier.Companion modifier;
    public final int changed;
    /**
     * Second change word, covering MineScreen's later parameters; it never receives the force bit.
     */
    public final int changed1;

    public LoginDialogContent(boolean firstFlag, boolean secondFlag, String label, boolean thirdFlag, Function0 firstAction, Function0 secondAction, Function1 firstCallback, MineUiState uiState, Function0 thirdAction, Function1 secondCallback, String secondLabel, Function0 fourthAction, Function0 fifthAction, Function0 sixthAction, ComposableLambda content, Modifier.Companion modifier, int changed, int changed1) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.label = label;
        this.thirdFlag = thirdFlag;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.firstCallback = firstCallback;
        this.uiState = uiState;
        this.thirdAction = thirdAction;
        this.secondCallback = secondCallback;
        this.secondLabel = secondLabel;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
        this.sixthAction = sixthAction;
        this.content = content;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Setting bit 1 on the first word marks the restarted call as forced. updateChangedFlags
        // then adjusts each word for reuse outside the original caller.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        // Sixteen values go in the same order as the constructor's parameters, followed by the
        // composer and both words. Any reordering of fields or parameters must be mirrored here.
        MineScreenComposables.MineScreen(this.firstFlag, this.secondFlag, this.label, this.thirdFlag, this.firstAction, this.secondAction, this.firstCallback, this.uiState, this.thirdAction, this.secondCallback, this.secondLabel, this.fourthAction, this.fifthAction, this.sixthAction, this.content, this.modifier, composer, updateChangedFlags, updateChangedFlags2);
        return Unit.INSTANCE;
    }
}
