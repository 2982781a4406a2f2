/*
 * Draws the app bottom navigation bar for a destination. It remembers two callbacks and passes
 * them on with the bars flag, the destination and the nav controller. The first callback opens
 * member purchase and is built over the compact flag, the tick value and five MutableStates. The
 * second is a reference to RouteNavigator.onNavigation. Each callback is rebuilt only when its own
 * keys change.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.navigation.NavDestination;
import androidx.navigation.NavHostController;

import app.ads.RouteNavigator;
import app.kotlin.descriptors.FunctionDescriptor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NavDestinationContent implements Function2 {

    /**
     * showBars, destination and navController are passed straight to the bar and are not remember
     * keys.
     */
    public final boolean showBars;
    public final NavDestination destination;
    public final NavHostController navController;
    public final boolean compact;
    public final MutableState titleState;
    public final long tickMillis;
    public final MutableState dialogState;
    public final MutableState sourceState;
    public final MutableState routeState;
    public final MutableState timestampState;
    public final RouteNavigator actions;

    public NavDestinationContent(boolean z, NavDestination navDestination, NavHostController navHostController, boolean z2, MutableState titleState, long j, MutableState dialogState, MutableState sourceState, MutableState routeState, MutableState timestampState, RouteNavigator routeNavigator) {
        this.showBars = z;
        this.destination = navDestination;
        this.navController = navHostController;
        this.compact = z2;
        this.titleState = titleState;
        this.tickMillis = j;
        this.dialogState = dialogState;
        this.sourceState = sourceState;
        this.routeState = routeState;
        this.timestampState = timestampState;
        this.actions = routeNavigator;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changedFlags = ((Integer) obj2).intValue();
        // A value of 2 in the low two bits means no input changed, so the previous bar output is
        // kept through skipToGroupEnd.
        if (composer.shouldExecute((changedFlags & 3) != 2, changedFlags & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1753450978, changedFlags, -1, "com.valmetia.newime.app.ValmetiaNewApp.<anonymous>.<anonymous> (ValmetiaNewApp.kt:1025)");
            }
            // Every changed call runs because of the | joins, so each key's slot is refreshed. A
            // change in any one of the seven rebuilds the purchase callback.
            boolean zChanged = composer.changed(this.compact) | composer.changed(this.titleState) | composer.changed(this.tickMillis) | composer.changed(this.dialogState) | composer.changed(this.sourceState) | composer.changed(this.routeState) | composer.changed(this.timestampState);
            Object rememberedValue = composer.rememberedValue();
            if (zChanged || rememberedValue == Composer.Companion.getEmpty()) {
                // The trailing 0 selects the mode of OpenMemberPurchaseAction. The states are
                // captured by reference, so the action reads them when it runs.
                rememberedValue = new OpenMemberPurchaseAction(this.compact, this.tickMillis, this.titleState, this.dialogState, this.sourceState, this.routeState, this.timestampState, 0);
                composer.updateRememberedValue(rememberedValue);
            }
            Function0 function0 = (Function0) rememberedValue;
            // The navigation callback depends only on the identity of the RouteNavigator instance.
            boolean zChangedInstance = composer.changedInstance(this.actions);
            Object rememberedValue2 = composer.rememberedValue();
            if (zChangedInstance || rememberedValue2 == Composer.Companion.getEmpty()) {
                // Wraps onNavigation(String) as an arity-1 function reference. The bar later calls
                // it as a Function1.
                rememberedValue2 = new FunctionRefAdapter(1, this.actions, RouteNavigator.class, "onNavigation", "onNavigation(Ljava/lang/String;)V", 0, 9);
                composer.updateRememberedValue(rememberedValue2);
            }
            // The remembered value is cast through FunctionDescriptor to Function1 because the
            // slot holds the adapter object.
            BottomNavigationBar.AppBottomNavigationBar(this.showBars, this.destination, this.navController, function0, (Function1) ((FunctionDescriptor) rememberedValue2), composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
