/*
 * Advances the splash gate phase kept in a Compose MutableState. It wraps the current privacy flag
 * and the two captured booleans in an EligibilityChanged, asks AppAdUi.nextSplashPhase for the
 * next phase, and stores the result. It then writes one debug line with the old phase, the new
 * phase and the three inputs. create copies every captured value into a fresh instance, and invoke
 * runs the body at once and returns Unit.
 */
package app.ads;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.saveable.Saver;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class GateTransitionAction extends n3.i_2 implements Function2 {
    public final AppAdUiState privacyState;
    public final boolean adEligible;
    public final boolean suppressed;
    public final MutableState stateHolder;

    public GateTransitionAction(AppAdUiState privacyState, boolean adEligible, boolean suppressed, MutableState stateHolder, l3.c_2 completion) {
        super(2, completion);
        this.privacyState = privacyState;
        this.adEligible = adEligible;
        this.suppressed = suppressed;
        this.stateHolder = stateHolder;
    }

    @Override
    public final l3.c_2 create(Object value, l3.c_2 completion) {
        return new GateTransitionAction(this.privacyState, this.adEligible, this.suppressed, this.stateHolder, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        GateTransitionAction action = (GateTransitionAction) this.create((G3.z_2) scope, (l3.c_2) completion);
        f3.z_2 unit = f3.z_2.a;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        m3.a_2 coroutineSuspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        Saver phaseSaver = AppAdUi.phaseSaver;
        // The old phase is read before setValue so the log can still show where the gate came
        // from. Read afterwards, from would always equal to.
        CanPreloadFunction previousPhase = (CanPreloadFunction) this.stateHolder.getValue();
        // privacyAccepted is read from privacyState at run time, while adEligible and suppressed
        // were fixed when this action was built.
        this.stateHolder.setValue(AppAdUi.nextSplashPhase((CanPreloadFunction) this.stateHolder.getValue(), new EligibilityChanged(this.privacyState.privacyAccepted, this.adEligible, this.suppressed)));
        String fromName = previousPhase.name();
        String toName = ((CanPreloadFunction) this.stateHolder.getValue()).name();
        boolean privacyAccepted = this.privacyState.privacyAccepted;
        boolean eligible = this.adEligible;
        boolean isSuppressed = this.suppressed;
        // This builds one line, for example splash.gate from=WAITING_FOR_PRIVACY to=X privacy=true
        // eligible=false suppressed=false, where X is the new phase's enum name.
        StringBuilder message = new StringBuilder();
        message.append("splash.gate from=");
        message.append(fromName);
        message.append(" to=");
        message.append(toName);
        message.append(" privacy=");
        message.append(privacyAccepted);
        message.append(" eligible=");
        message.append(eligible);
        message.append(" suppressed=");
        message.append(isSuppressed);
        AdSdkUtils.logDebug(message.toString());
        return f3.z_2.a;
    }
}
