/*
 * Redraws one of two purchase composables with the values captured at construction. kind 0 draws
 * MemberPlanCard; any other value draws NewUserPurchaseButton. Both get the same plan, purchasable
 * flag, click handler and modifier. The composer comes in as the first argument. The second
 * argument, the caller's changed flags, is unboxed but not used.
 */
package app.member;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.config2.MemberPlan;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonContent implements Function2 {
    public final MemberPlan $message;
    public final Modifier $modifier;
    public final Function0 $onClick;
    public final boolean $purchasable;
    /**
     * Used only to build the flags passed to the composable.
     */
    public final int $underLineEnabled;
    public final int kind;

    public ButtonContent(
            MemberPlan message,
            boolean purchasable,
            Function0 onClick,
            Modifier modifier,
            int underLineEnabled,
            int kind) {
        this.kind = kind;
        this.$message = message;
        this.$purchasable = purchasable;
        this.$onClick = onClick;
        this.$modifier = modifier;
        this.$underLineEnabled = underLineEnabled;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) composerObject;
                ((Integer) changedFlags).intValue();
                // Sets the lowest bit of the stored flags before updateChangedFlags. For example 6
                // becomes 7, while 7 stays 7.
                MemberComposables.MemberPlanCard(
                        this.$message,
                        this.$purchasable,
                        this.$onClick,
                        this.$modifier,
                        composer,
                        RecomposeScopeImplKt.updateChangedFlags(this.$underLineEnabled | 1)
                );
                return Unit.INSTANCE;
            // Any kind other than 0 lands here, not just 1.
            default:
                Composer composer2 = (Composer) composerObject;
                ((Integer) changedFlags).intValue();
                MemberComposables2.NewUserPurchaseButton(
                        this.$message,
                        this.$purchasable,
                        this.$onClick,
                        this.$modifier,
                        composer2,
                        RecomposeScopeImplKt.updateChangedFlags(this.$underLineEnabled | 1)
                );
                return Unit.INSTANCE;
        }
    }
}
