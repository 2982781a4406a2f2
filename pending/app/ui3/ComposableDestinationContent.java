/*
 * Renders the body of a setup navigation destination by calling SetupScreens.setupRoute. It passes
 * a remembered action, the enabled flag and the setup copy taken from the app config. The action
 * is built from the state setter and the context, and it is rebuilt only when one of those
 * changes.
 */
package app.ui3;

import android.content.Context;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;

import app.config2.NordeVexAppConfig;
import app.keyboard.ui.TaskRunner;
import app.ui2.StateSetterLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

public final class ComposableDestinationContent implements Function4 {

    public final StateSetterLambda stateSetter;
    public final Context context;
    public final boolean enabled;
    public final NordeVexAppConfig config;

    public ComposableDestinationContent(StateSetterLambda stateSetterLambda, Context context, boolean z, NordeVexAppConfig nordeVexAppConfig) {
        this.stateSetter = stateSetterLambda;
        this.context = context;
        this.enabled = z;
        this.config = nordeVexAppConfig;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope animatedContentScope = (AnimatedContentScope) obj;
        NavBackStackEntry navBackStackEntry = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // The result of computeKey is used only for the trace call below. It plays no part in
        // skipping or in the remember keys.
        int iIntValue = BorderKt2.EventBuilder.computeKey((Integer) obj4, animatedContentScope, "$this$composable", navBackStackEntry, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1659411571, iIntValue, -1, "com.valmetia.newime.app.setupAndWebDestinations.<anonymous> (AppSetupWebDestinations.kt:67)");
        }
        // Both changed checks are joined with |, not ||, so each one runs and records its current
        // value in the slot table. A short-circuit would leave the second key stale.
        boolean zChanged = composer.changed(this.stateSetter);
        Context context = this.context;
        boolean zChangedInstance = zChanged | composer.changedInstance(context);
        Object rememberedValue = composer.rememberedValue();
        if (zChangedInstance || rememberedValue == Composer.Companion.getEmpty()) {
            // TaskRunner is built in mode 21 over the state setter and the context. Its instance
            // is kept until either key changes.
            rememberedValue = new TaskRunner(21, this.stateSetter, context);
            composer.updateRememberedValue(rememberedValue);
        }
        Function0 function0 = (Function0) rememberedValue;
        // setupCopy is read from the config on every invocation and is not remembered. The
        // trailing null leaves the optional parameter at its default.
        SetupScreens.setupRoute(function0, this.enabled, this.config.setupCopy, null, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
