/*
 * A composable content lambda that takes a Boolean, the Composer and a changed-flags int, and
 * hosts the main screen inside ContentHost.Host. It bundles its captured activity, application,
 * ads, settings, layout, flags and two State objects, together with the incoming Boolean, into a
 * MainContent lambda remembered under a fixed key. It skips the body when Compose reports that
 * nothing changed, and emits trace events around the body only while tracing is on.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ads.AdsState;
import app.layout.LayoutState;
import app.settings.SettingsModel;
import app.ui2.ContentHost;

import com.valmetia.newime.app.MainActivity;
import com.valmetia.newime.app.ValmetiaNewApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class MainThemedContent implements Function3 {
    public final MainActivity activity;
    public final ValmetiaNewApplication application;
    public final AdsState adsState;
    public final SettingsModel settingsModel;
    public final boolean primaryFlag;
    public final LayoutState layoutState;
    public final boolean secondaryFlag;
    public final State primaryState;
    public final State secondaryState;

    public MainThemedContent(SettingsModel settingsModel, LayoutState layoutState, State primaryState,
            State secondaryState, MainActivity activity, ValmetiaNewApplication application, AdsState adsState,
            boolean primaryFlag, boolean secondaryFlag) {
        this.activity = activity;
        this.application = application;
        this.adsState = adsState;
        this.settingsModel = settingsModel;
        this.primaryFlag = primaryFlag;
        this.layoutState = layoutState;
        this.secondaryFlag = secondaryFlag;
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The Boolean is forwarded to MainContent, so a change in it recomposes the hosted
        // content.
        boolean booleanValue = (Boolean) obj;
        Composer composer = (Composer) obj2;
        int intValue = (Integer) obj3;
        int stability = MainActivity.stability;
        // When neither bit 2 nor bit 4 is set, the composer is asked whether the Boolean changed,
        // adding 4 if it did and 2 if it did not; for example, 0 becomes 4 for a changed value.
        if ((intValue & 6) == 0) {
            intValue |= composer.changed(booleanValue) ? 4 : 2;
        }
        // The body runs unless the masked bits equal 18; for example, 18 skips, while 20 (16 after
        // masking) and 2 both run.
        if (composer.shouldExecute((intValue & 0x13) != 18, intValue & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-311250660, intValue, -1,
                        "com.valmetia.newime.app.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:282)");
            }
            MainActivity activity = this.activity;
            ValmetiaNewApplication application = this.application;
            AdsState adsState = this.adsState;
            SettingsModel settingsModel = this.settingsModel;
            State primaryState = this.primaryState;
            State secondaryState = this.secondaryState;
            boolean primaryFlag = this.primaryFlag;
            LayoutState layoutState = this.layoutState;
            boolean secondaryFlag = this.secondaryFlag;
            // The MainContent lambda is remembered under key 1104079450, so it keeps its identity
            // across recompositions; 54 and 48 are the changed flags for these calls.
            ContentHost.Host(null,
                    ComposableLambdaKt.rememberComposableLambda(1104079450, true,
                    new MainContent(activity, application, adsState, settingsModel, primaryFlag, layoutState,
                            secondaryFlag, booleanValue, primaryState, secondaryState), composer, 54), composer, 48);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // When nothing changed, the group's earlier output is kept as is.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
