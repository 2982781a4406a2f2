/*
 * A restartable composable body that redraws the member overlays with exactly the arguments it
 * captured. Each call checks the incoming Integer only for null and recomputes the three
 * changed-flag words through updateChangedFlags, with bit 0 forced on in the first word. It then
 * passes every captured value and the given Composer to AppMemberOverlaysKt.MemberOverlays.
 * Variant 0 and every other value lead to the same call.
 */
package app.ui3;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.saveable.SaveableStateHolder;

import app.config2.NordeVexAppConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsScreenContent implements Function2 {
    /**
     * Selects a branch in invoke, but every value currently reaches the same MemberOverlays call.
     */
    public final int variant;
    public final boolean firstFlag;
    public final String firstText;
    public final String secondText;
    public final boolean secondFlag;
    /**
     * A plain long that is never null, unlike optionalValue.
     */
    public final long value;
    public final Function0 firstAction;
    public final MemberInfo memberInfo;
    public final String thirdText;
    public final boolean thirdFlag;
    public final Function0 secondAction;
    public final Function0 thirdAction;
    public final SaveableStateHolder stateHolder;
    public final Function1 firstCallback;
    public final Function1 secondCallback;
    public final Context context;
    public final NordeVexAppConfig config;
    public final Function1 thirdCallback;
    public final boolean fourthFlag;
    /**
     * A boxed Long, so it may be null, and it is passed to MemberOverlays as is.
     */
    public final Long optionalValue;
    public final boolean fifthFlag;
    public final boolean sixthFlag;
    public final boolean seventhFlag;
    public final String fourthText;
    public final Function0 fourthAction;
    public final boolean eighthFlag;
    public final String fifthText;
    public final Function0 fifthAction;
    public final Function0 sixthAction;
    public final Function0 seventhAction;
    /**
     * These are the changed-flag words as they stood when the lambda was created; invoke passes
     * them through updateChangedFlags on every call instead of using them directly.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;

    /**
     * Each argument is stored in the field of the same name. variant is the last parameter, and
     * the three changed words come just before it, in the same order invoke uses them.
     */
    public SettingsScreenContent(boolean firstFlag, String firstText, String secondText, boolean secondFlag, long value, Function0 firstAction, MemberInfo memberInfo, String thirdText, boolean thirdFlag, Function0 secondAction, Function0 thirdAction, SaveableStateHolder stateHolder, Function1 firstCallback, Function1 secondCallback, Context context, NordeVexAppConfig config, Function1 thirdCallback, boolean fourthFlag, Long optionalValue, boolean fifthFlag, boolean sixthFlag, boolean seventhFlag, String fourthText, Function0 fourthAction, boolean eighthFlag, String fifthText, Function0 fifthAction, Function0 sixthAction, Function0 seventhAction, int changed, int changed1, int changed2, int variant) {
        this.variant = variant;
        this.firstFlag = firstFlag;
        this.firstText = firstText;
        this.secondText = secondText;
        this.secondFlag = secondFlag;
        this.value = value;
        this.firstAction = firstAction;
        this.memberInfo = memberInfo;
        this.thirdText = thirdText;
        this.thirdFlag = thirdFlag;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.stateHolder = stateHolder;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
        this.context = context;
        this.config = config;
        this.thirdCallback = thirdCallback;
        this.fourthFlag = fourthFlag;
        this.optionalValue = optionalValue;
        this.fifthFlag = fifthFlag;
        this.sixthFlag = sixthFlag;
        this.seventhFlag = seventhFlag;
        this.fourthText = fourthText;
        this.fourthAction = fourthAction;
        this.eighthFlag = eighthFlag;
        this.fifthText = fifthText;
        this.fifthAction = fifthAction;
        this.sixthAction = sixthAction;
        this.seventhAction = seventhAction;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // OR-ing in 1 sets bit 0 of the first word, which asks MemberOverlays to run its body
        // rather than skip it; for example, changed 6 becomes 7 before the update.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed2);
        // The last two actions are read into locals before the switch, and both branches pass them
        // in the same positions, right before the composer.
        Function0 function0 = this.sixthAction;
        Function0 function02 = this.seventhAction;
        switch (this.variant) {
            case 0:
                // The argument order must match MemberOverlays exactly, since many parameters
                // share a type and a swap would still compile.
                AppMemberOverlaysKt.MemberOverlays(this.firstFlag, this.firstText, this.secondText, this.secondFlag, this.value, this.firstAction, this.memberInfo, this.thirdText, this.thirdFlag, this.secondAction, this.thirdAction, this.stateHolder, this.firstCallback, this.secondCallback, this.context, this.config, this.thirdCallback, this.fourthFlag, this.optionalValue, this.fifthFlag, this.sixthFlag, this.seventhFlag, this.fourthText, this.fourthAction, this.eighthFlag, this.fifthText, this.fifthAction, function0, function02, composer, iUpdateChangedFlags, iUpdateChangedFlags2, iUpdateChangedFlags3);
                return Unit.INSTANCE;
            default:
                AppMemberOverlaysKt.MemberOverlays(this.firstFlag, this.firstText, this.secondText, this.secondFlag, this.value, this.firstAction, this.memberInfo, this.thirdText, this.thirdFlag, this.secondAction, this.thirdAction, this.stateHolder, this.firstCallback, this.secondCallback, this.context, this.config, this.thirdCallback, this.fourthFlag, this.optionalValue, this.fifthFlag, this.sixthFlag, this.seventhFlag, this.fourthText, this.fourthAction, this.eighthFlag, this.fifthText, this.fifthAction, function0, function02, composer, iUpdateChangedFlags, iUpdateChangedFlags2, iUpdateChangedFlags3);
                return Unit.INSTANCE;
        }
    }
}
