/*
 * Replays one of eight composables from three untyped captured objects, a boolean and a changed
 * mask. field selects which call runs and decides how first, second and third are cast. The two
 * constructors fill the same fields and differ only in where they take the boolean, second or
 * fourth. In each branch the Integer argument is only null-checked, the mask gets its lowest bit
 * set, and the boolean goes into the position that the target call expects, which varies by
 * branch.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.config2.PaymentChannel;
import app.config2.SetupCopy;
import app.keyboard.ui.KeyboardChromeKt;
import app.keyboard.ui.KeyboardModeOption;
import app.member.MemberComposables;
import app.member.MemberExitRewardDialogKt;
import app.ui.settings.SidebarSymbolsContent;
import app.ui3.PhotoReadScreenKt;
import app.ui3.SetupScreens;

public final class MultiComposable implements Function2 {
    public final int $$changed;
    public final boolean $auditLogging;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int field;

    /**
     * This constructor takes the boolean fourth. The last int selects the branch in invoke.
     */
    public MultiComposable(Object first, Object second, Object third, boolean auditLogging, int changedFlags, int i) {
        this.field = i;
        this.first = first;
        this.second = second;
        this.third = third;
        this.$auditLogging = auditLogging;
        this.$$changed = changedFlags;
    }

    /**
     * This constructor fills the same fields but takes the boolean second. For equal values it
     * produces an object that behaves exactly like one from the other constructor.
     */
    public MultiComposable(Object first, boolean auditLogging, Object second, Object third, int changedFlags, int i) {
        this.field = i;
        this.first = first;
        this.$auditLogging = auditLogging;
        this.second = second;
        this.third = third;
        this.$$changed = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A type mismatch appears only here. If a non-null captured object does not fit the cast
        // in the chosen branch, invoke throws ClassCastException, and the constructor does not.
        switch (this.field) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                // Case 0 expects three Strings and passes the boolean last.
                AnnouncementDialogs.ShowAnnouncementDialog((String) this.first, (String) this.second, (String) this.third, this.$auditLogging, composer, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                // Case 1 expects first and second to be Function0 and third to be a Function1.
                WeeklyAgreementKt.WeeklyAgreementDialog((Function0) this.first, (Function0) this.second, (Function1) this.third, this.$auditLogging, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                KeyboardModeOption keyboardModeOption = (KeyboardModeOption) this.first;
                Modifier modifier = (Modifier) this.second;
                Function0 onClick = (Function0) this.third;
                // Case 2 places the boolean second, between the mode option and the modifier.
                KeyboardChromeKt.modeOption(keyboardModeOption, this.$auditLogging, modifier, onClick, composer3, updateChangedFlags3);
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                // Case 3 casts first to Long, so a boxed long must have been captured; an Integer
                // would fail the cast.
                MemberExitRewardDialogKt.rewardDialog((Long) this.first, (Function0) this.second, (Function0) this.third, this.$auditLogging, composer4, updateChangedFlags4);
                return Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                Function0 onClick2 = (Function0) this.second;
                Modifier modifier2 = (Modifier) this.third;
                // Case 4 passes the payment channel, then the boolean, the click callback and the
                // modifier.
                MemberComposables.paymentMethodRow((PaymentChannel) this.first, this.$auditLogging, onClick2, modifier2, composer5, updateChangedFlags5);
                return Unit.INSTANCE;
            case 5:
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Cases 5 and 6 read the Integer with intValue instead of getClass. Both forms
                // still throw on null, and both discard the value.
                int updateChangedFlags6 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                // Case 5 expects first to be a List, second a Function1 and third a Function0.
                SidebarSymbolsContent.sideSymbolListSection((List) this.first, this.$auditLogging, (Function1) this.second, (Function0) this.third, composer6, updateChangedFlags6);
                return Unit.INSTANCE;
            case 6:
                Composer composer7 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags7 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                PhotoReadScreenKt.photoReadResultActions((Modifier) this.first, this.$auditLogging, (Function0) this.second, (Function0) this.third, composer7, updateChangedFlags7);
                return Unit.INSTANCE;
            // Every field value outside 0 to 6 reaches setupRoute. first must then be a Function0,
            // second a SetupCopy and third a Modifier.Companion.
            default:
                Composer composer8 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags8 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                SetupCopy setupCopy = (SetupCopy) this.second;
                Modifier.Companion companion = (Modifier.Companion) this.third;
                SetupScreens.setupRoute((Function0) this.first, this.$auditLogging, setupCopy, companion, composer8, updateChangedFlags8);
                return Unit.INSTANCE;
        }
    }
}
