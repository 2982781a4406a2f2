/*
 * Redraws MemberPlanOptions with the captured options, title, purchasable flag and selection
 * handler, plus the composer it receives. The incoming changed flags are unboxed and ignored.
 * selectedProductIndex is used only as the base of the flags passed on: for example 4 becomes 5
 * after | 1, then goes through updateChangedFlags.
 */
package app.member;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MemberPlanOptionsContent implements Function2 {
    /**
     * Passed to the composable as given; no copy or check is made here.
     */
    public final List $options;
    public final boolean $purchasable;
    public final int $selectedProductIndex;
    public final Function1 $onProductSelected;
    public final String $title;
    public final int kind;

    public MemberPlanOptionsContent(List options, String title, boolean purchasable, Function1 onProductSelected,
                                    int selectedProductIndex, int kind) {
        this.kind = kind;
        this.$options = options;
        this.$title = title;
        this.$purchasable = purchasable;
        this.$onProductSelected = onProductSelected;
        this.$selectedProductIndex = selectedProductIndex;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        // kind 0 and every other value reach the same MemberPlanOptions call with the same
        // arguments, so kind does not change the result.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) composerObject;
                ((Integer) changedFlags).intValue();
                MemberComposables.MemberPlanOptions(
                        this.$options,
                        this.$title,
                        this.$purchasable,
                        this.$onProductSelected,
                        composer,
                        RecomposeScopeImplKt.updateChangedFlags(this.$selectedProductIndex | 1)
                );
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) composerObject;
                ((Integer) changedFlags).intValue();
                MemberComposables.MemberPlanOptions(
                        this.$options,
                        this.$title,
                        this.$purchasable,
                        this.$onProductSelected,
                        composer2,
                        RecomposeScopeImplKt.updateChangedFlags(this.$selectedProductIndex | 1)
                );
                return Unit.INSTANCE;
        }
    }
}
