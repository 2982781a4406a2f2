/*
 * Repeats one of five composables that share the same parameter shape, with kind choosing which
 * one: a callback, a Modifier, the Composer and a changed mask. All branches take identical
 * arguments, so adding a kind only needs a new case. invoke casts its first argument to the
 * Composer, ignores the second and returns Unit.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.member.MemberComposables;
import app.member.MemberComposables2;
import feature.mine.ui.RefundRulesScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SwitchLambda2 implements Function2 {

    // selects which composable is re-invoked on recomposition
    public final int kind;
    /**
     * Passed as the first argument in every branch.
     */
    public final Function0 $onClose;
    public final Modifier $modifier;
    /**
     * Mask from the original call; it is never changed, so each replay ORs bit 0 into a local
     * copy.
     */
    public final int $changed;
	
	/**
	 * Any param of 4 or more, and any negative one, lands in the default branch and replays
	 * RefundRulesPage.
	 */
	public SwitchLambda2(final Function0 onClose, final Modifier modifier, final int changed, int param) {
        this.kind = param;
        this.$onClose = onClose;
        $modifier = modifier;
        $changed = changed;
    }
	
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0 -> {
                Composer $composer = (Composer) p0;
                // Every branch sets bit 0 the same way; a captured mask of 2 reaches the
                // composable as updateChangedFlags(3).
                int $changed = this.$changed | 1;
                VoiceReadingGuideUi.VoiceReadingGuideBubble(
                        $onClose,
                        $modifier,
                        $composer,
                        RecomposeScopeImplKt.updateChangedFlags($changed)
                );
            }
            case 1 -> {
                Composer $composer = (Composer) p0;
                int $changed = this.$changed | 1;
                WeeklyActivityComponentsKt.Close(
                        $onClose,
                        $modifier,
                        $composer,
                        RecomposeScopeImplKt.updateChangedFlags($changed)
                );
            }
            case 2 -> {
                Composer $composer = (Composer) p0;
                int $changed = this.$changed | 1;
                MemberComposables.newUserMemberCloseButton(
                        $onClose, $modifier, $composer, RecomposeScopeImplKt.updateChangedFlags($changed)
                );
            }
            case 3 -> {
                Composer $composer = (Composer) p0;
                int $changed = this.$changed | 1;
                MemberComposables2.MemberRewardButton(
                        $onClose, $modifier, $composer, RecomposeScopeImplKt.updateChangedFlags($changed)
                );
            }
            default -> {
                Composer $composer = (Composer) p0;
                int $changed = this.$changed | 1;
                RefundRulesScreenKt.RefundRulesPage(
                        $onClose, $modifier, $composer, RecomposeScopeImplKt.updateChangedFlags($changed)
                );
            }
        }
        return Unit.INSTANCE;
    }
	
}
