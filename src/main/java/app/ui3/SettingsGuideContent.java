/*
 * Compose content for the settings guide screen, with two levels selected by pageIndex. Index 0
 * wraps a new instance with index 1 in the app theme. Every other index shows the guide overlay,
 * whose close callback finishes the activity. So one instance calls the other, and each level
 * skips its work when the change flags allow it.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.valmetia.newime.app.SettingsGuideActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.ime.util.ImeMathKt;

public final class SettingsGuideContent implements Function2 {
    public final int pageIndex;
    public final SettingsGuideActivity activity;
    public final SettingsGuideKind state;

    /**
     * Argument order differs from field order: pageIndex comes last here.
     */
    public SettingsGuideContent(SettingsGuideKind guideVariant, SettingsGuideActivity settingsGuideActivity, int pageIndex) {
        this.pageIndex = pageIndex;
        this.state = guideVariant;
        this.activity = settingsGuideActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changedFlags = (Integer) obj2;
        int i = this.pageIndex;
        SettingsGuideActivity settingsGuideActivity = this.activity;
        SettingsGuideKind guideVariant = this.state;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                int i2 = SettingsGuideActivity.$stable;
                // Runs when the low two flag bits are not 2. Example: flags 2 may skip to the
                // group end, while flags 0 always runs.
                if (composer.shouldExecute((changedFlags & 3) != 2, changedFlags & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(396358779, changedFlags, -1, "com.valmetia.newime.app.SettingsGuideActivity.onCreate.<anonymous> (SettingsGuideActivity.kt:60)");
                    }
                    // The inner lambda is remembered under the same key that the default branch
                    // traces, so recompositions reuse one content lambda.
                    ImeMathKt.ValmetiaNewTheme((Function2) ComposableLambdaKt.rememberComposableLambda(-1858555998, true, new SettingsGuideContent(guideVariant, settingsGuideActivity, 1), composer, 54), composer, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                int i3 = SettingsGuideActivity.$stable;
                if (composer.shouldExecute((changedFlags & 3) != 2, changedFlags & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1858555998, changedFlags, -1, "com.valmetia.newime.app.SettingsGuideActivity.onCreate.<anonymous>.<anonymous> (SettingsGuideActivity.kt:61)");
                    }
                    boolean changedInstance = composer.changedInstance(settingsGuideActivity);
                    Object rememberedValue = composer.rememberedValue();
                    // The finish callback is rebuilt only when the activity instance changes.
                    if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = (Function0<Unit>) () -> {
                            settingsGuideActivity.finish();
                            return Unit.INSTANCE;
                        };
                        composer.updateRememberedValue(rememberedValue);
                    }
                    // The video comes from the guide kind, and closing the overlay finishes the
                    // activity.
                    SettingsGuideOverlayKt.SettingsGuideOverlay(guideVariant.getVideoResId(), (Function0) rememberedValue, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
        }
    }
}
