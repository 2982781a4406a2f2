/*
 * Reads a Compose State each time it is invoked and either calls the Function0 the state holds or
 * returns a value derived from it. discriminator$0 decides how the value is read: cases 0 to 5
 * treat it as a callback, and case 6 returns it as AppWebTextSizes. Case 7 computes a timeout in
 * milliseconds, and the remaining cases return a Boolean.
 */
package app.ui2;

import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.State;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.ads.AdPlacement;
import app.ads.AppAdUiState;
import app.ads.RewardAdHelper;
import app.config2.AdPlacementConfig;
import app.keyboard.ui.KeyboardPressAnimationKt;
import app.util.math.MathUtils;

public final class StateInvoker implements Function0<Object> {
    public final int discriminator$0;
    public final State value;

    public StateInvoker(State value, int i) {
        this.discriminator$0 = i;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        State value = this.value;
        // The state is read when invoke runs rather than at construction, so the latest value is
        // used.
        switch (this.discriminator$0) {
            case 0:
                ((Function0) value.getValue()).invoke();
                return unit;
            case 1:
                ((Function0) value.getValue()).invoke();
                return unit;
            // Only case 2 accepts a null callback. Cases 0, 1, 3, 4 and 5 throw
            // NullPointerException when the state holds null.
            case 2:
                Function0 function0 = (Function0) value.getValue();
                if (function0 != null) {
                    function0.invoke();
                }
                return unit;
            case 3:
                ((Function0) value.getValue()).invoke();
                return unit;
            case 4:
                ProvidableCompositionLocal providableCompositionLocal = KeyboardPressAnimationKt.LocalPressState;
                ((Function0) value.getValue()).invoke();
                return unit;
            case 5:
                ((Function0) value.getValue()).invoke();
                // Case 5 returns Boolean.TRUE after running the callback, instead of Unit.
                return Boolean.TRUE;
            case 6:
                return (AppWebTextSizes) value.getValue();
            case 7:
                // Looks up the INTERSTITIAL_MAIN_APP placement in the ad config. The seconds are
                // bounded by 1 and 60 and then multiplied by 1000 as a long. For example,
                // timeoutSeconds 10 gives 10000, and a missing placement gives 5000.
                AdPlacementConfig adPlacementConfig = (AdPlacementConfig) ((AppAdUiState) value.getValue()).config.placements.get(AdPlacement.INTERSTITIAL_MAIN_APP.value);
                return Long.valueOf(adPlacementConfig != null ? MathUtils.clamp(adPlacementConfig.timeoutSeconds, 1, 60) * 1000L : 5000L);
            case 8:
                // Cases 8, 9 and 11 hand the read to RewardAdHelper.readBooleanState.
                return RewardAdHelper.readBooleanState(value);
            case 9:
                return RewardAdHelper.readBooleanState(value);
            case 10:
                Set set = RewardAdHelper.freeVipSet;
                // Case 10 and the default branch unbox the state directly, which throws if it
                // holds null.
                boolean flag = ((Boolean) value.getValue()).booleanValue();
                return Boolean.valueOf(flag);
            case 11:
                return RewardAdHelper.readBooleanState(value);
            default:
                Set set2 = RewardAdHelper.freeVipSet;
                boolean flag2 = ((Boolean) value.getValue()).booleanValue();
                return Boolean.valueOf(flag2);
        }
    }
}
