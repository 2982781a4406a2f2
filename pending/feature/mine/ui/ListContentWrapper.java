/*
 * Restart body for MemberPage. It holds every argument of one MemberPage call plus two change-bit
 * words, and when invoked with a Composer it repeats that call. The kind field picks a branch, but
 * all three branches pass the same fields in the same order, so kind does not affect the output.
 * Only the Composer argument is used; the Integer is unboxed and dropped.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.config2.CustomerServiceConfig;
import app.config2.MemberPageConfig;
import app.config2.PaymentManagement;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListContentWrapper implements Function2 {
    /**
     * Branch selector; any value other than 0 or 1 takes the default branch.
     */
    public final int kind;
    public final MemberPageConfig memberConfig;
    public final CustomerServiceConfig serviceConfig;
    public final PaymentManagement payments;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final String text;
    public final boolean thirdFlag;
    public final int count;
    /**
     * Stored by reference and passed on unchanged; this class never reads it.
     */
    public final Set selection;
    public final Function0 onAction;
    public final Function1 onFirstChange;
    public final Function1 onSecondChange;
    public final Function1 onThirdChange;
    public final Function0 onSecondAction;
    public final Modifier modifier;
    /**
     * Two change words are needed because MemberPage takes more parameters than one Compose change
     * int can describe. changed covers the leading parameters and changed1 the rest.
     */
    public final int changed;
    public final int changed1;

    /**
     * kind is the last parameter, after the two change words, though it is assigned first.
     * Swapping it with changed1 would still compile, since all three are int.
     */
    public ListContentWrapper(MemberPageConfig memberPageConfig, CustomerServiceConfig customerServiceConfig, PaymentManagement paymentManagement, boolean firstFlag, boolean secondFlag, String text, boolean thirdFlag, int count, Set selection, Function0 onAction, Function1 onFirstChange, Function1 onSecondChange, Function1 onThirdChange, Function0 onSecondAction, Modifier modifier, int changed, int changed1, int kind) {
        this.kind = kind;
        this.memberConfig = memberPageConfig;
        this.serviceConfig = customerServiceConfig;
        this.payments = paymentManagement;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.text = text;
        this.thirdFlag = thirdFlag;
        this.count = count;
        this.selection = selection;
        this.onAction = onAction;
        this.onFirstChange = onFirstChange;
        this.onSecondChange = onSecondChange;
        this.onThirdChange = onThirdChange;
        this.onSecondAction = onSecondAction;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int i = this.kind;
        Composer composer = (Composer) p1;
        switch (i) {
            case 0:
                ((Integer) p2).intValue();
                // Only the first word gets the force bit 1 ORed in, because Compose keeps that bit
                // in the first change int. changed1 goes through updateChangedFlags alone.
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
                // The argument order must match MemberPage's signature, with the composer and both
                // flag words last. The same call is repeated in the other two branches, so any
                // edit must be made in all three.
                MemberComposables.MemberPage(this.memberConfig, this.serviceConfig, this.payments, this.firstFlag, this.secondFlag, this.text, this.thirdFlag, this.count, this.selection, this.onAction, this.onFirstChange, this.onSecondChange, this.onThirdChange, this.onSecondAction, this.modifier, composer, iUpdateChangedFlags, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            case 1:
                ((Integer) p2).intValue();
                int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                int iUpdateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
                MemberComposables.MemberPage(this.memberConfig, this.serviceConfig, this.payments, this.firstFlag, this.secondFlag, this.text, this.thirdFlag, this.count, this.selection, this.onAction, this.onFirstChange, this.onSecondChange, this.onThirdChange, this.onSecondAction, this.modifier, composer, iUpdateChangedFlags3, iUpdateChangedFlags4);
                return Unit.INSTANCE;
            default:
                ((Integer) p2).intValue();
                int iUpdateChangedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                int iUpdateChangedFlags6 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
                MemberComposables.MemberPage(this.memberConfig, this.serviceConfig, this.payments, this.firstFlag, this.secondFlag, this.text, this.thirdFlag, this.count, this.selection, this.onAction, this.onFirstChange, this.onSecondChange, this.onThirdChange, this.onSecondAction, this.modifier, composer, iUpdateChangedFlags5, iUpdateChangedFlags6);
                return Unit.INSTANCE;
        }
    }
}
