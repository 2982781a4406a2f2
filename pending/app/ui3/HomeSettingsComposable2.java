/*
 * Composable content for one navigation destination that installs a back handler and then renders
 * TutorialRoutes.showTutorial with three callbacks built from the captured controller and actions.
 * Each callback is kept in the composer's remembered slots and rebuilt only when an input it
 * captures has changed. Recompositions therefore pass the same instances down unless one of those
 * inputs moved. The remember reads run in the same fixed order on every pass, which the composer
 * relies on to match each slot to its call.
 */
package app.ui3;

import androidx.activity.compose.BackHandlerKt;
import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import D3.B;
import K2.CallbackTask;
import R2.TutorialRoutes;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class HomeSettingsComposable2 implements Function4 {
    public final boolean enabled;
    public final OpenWebAction onNavigate;
    public final OpenMemberPurchaseAction onSettingsAction;
    public final NavHostController navController;
    public final PageCloseAction onBack;
    public final ShouldHandleImeEntryBackRef tutorialProvider;

    public HomeSettingsComposable2(ShouldHandleImeEntryBackRef shouldHandleImeEntryBackRef, PageCloseAction pageCloseAction, NavHostController navHostController, boolean z, OpenMemberPurchaseAction openMemberPurchaseAction, OpenWebAction openWebAction) {
        this.tutorialProvider = shouldHandleImeEntryBackRef;
        this.onBack = pageCloseAction;
        this.navController = navHostController;
        this.enabled = z;
        this.onSettingsAction = openMemberPurchaseAction;
        this.onNavigate = openWebAction;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope animatedContentScope = (AnimatedContentScope) obj;
        NavBackStackEntry navBackStackEntry = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // The int taken from the boxed fourth argument is what the trace call receives as change
        // flags; the scope and back stack entry are passed along with their parameter names.
        int intValue = i.LambdaParams.unboxChecked((Integer) obj4, animatedContentScope, "$this$composable", navBackStackEntry, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1710546302, intValue, -1, "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:148)");
        }
        // Back presses are routed to onBack only while the provider answers true for "tutorial";
        // otherwise the handler is disabled.
        BackHandlerKt.BackHandler(((Boolean) this.tutorialProvider.invoke("tutorial")).booleanValue(), this.onBack, composer, 0, 0);
        NavHostController navHostController = this.navController;
        boolean changedInstance = composer.changedInstance(navHostController);
        Object rememberedValue = composer.rememberedValue();
        // A new handler is built when the controller instance differs from the one recorded on the
        // last pass, or on the first pass, when the slot still holds the empty marker.
        if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
            rememberedValue = new NavigateHandler(navHostController, 0);
            composer.updateRememberedValue(rememberedValue);
        }
        Function1 function1 = (Function1) rememberedValue;
        boolean z = this.enabled;
        boolean changed = composer.changed(z);
        OpenMemberPurchaseAction openMemberPurchaseAction = this.onSettingsAction;
        // Bitwise | instead of || makes composer.changed run for both inputs on every pass, so
        // each keeps its recorded value current.
        boolean changed2 = changed | composer.changed(openMemberPurchaseAction);
        Object rememberedValue2 = composer.rememberedValue();
        if (changed2 || rememberedValue2 == Composer.Companion.getEmpty()) {
            rememberedValue2 = new CallbackTask(z, openMemberPurchaseAction, 4);
            composer.updateRememberedValue(rememberedValue2);
        }
        Function0 function0 = (Function0) rememberedValue2;
        OpenWebAction openWebAction = this.onNavigate;
        boolean changed3 = composer.changed(openWebAction);
        Object rememberedValue3 = composer.rememberedValue();
        if (changed3 || rememberedValue3 == Composer.Companion.getEmpty()) {
            rememberedValue3 = new B(openWebAction, 10);
            composer.updateRememberedValue(rememberedValue3);
        }
        TutorialRoutes.showTutorial(function1, function0, (Function2) rememberedValue3, null, null, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return f3.z_2.a;
    }
}
