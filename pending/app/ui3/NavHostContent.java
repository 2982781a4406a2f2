/*
 * Builds the content of a login full-screen host. It remembers three callbacks and passes them to
 * loginFullScreen together with the view-model holder. Two callbacks work over a shared
 * SaveableStateHolder and the entry, route, arguments and holder-key states. The third dispatches
 * over the nav controller and the pending-route state. Each callback is cached in the slot table
 * and rebuilt only when one of its listed keys changes.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.saveable.SaveableStateHolder;
import androidx.navigation.NavHostController;

import app.keyboard.ui.ScreenLambda;
import app.skin.ActionCallback;
import app.ui.DispatchLambda;
import feature.mine.ui.LoginBottomDialogKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NavHostContent implements Function2 {

    public final SaveableStateHolder saveableStateHolder;
    public final MutableState entryState;
    public final MutableState routeState;
    public final MutableState argumentsState;
    public final MutableState resultState;
    public final MutableState pendingRouteState;
    public final NavHostController navController;
    /**
     * Passed unchanged to loginFullScreen. It is not a key for any remembered callback.
     */
    public final MainThreadHelper viewModelHolder;
    public final MutableState holderKeyState;

    public NavHostContent(SaveableStateHolder saveableStateHolder, MutableState entryState, MutableState routeState, MutableState argumentsState, MutableState resultState, MutableState pendingRouteState, NavHostController navController, MainThreadHelper viewModelHolder, MutableState holderKeyState) {
        this.saveableStateHolder = saveableStateHolder;
        this.entryState = entryState;
        this.routeState = routeState;
        this.argumentsState = argumentsState;
        this.resultState = resultState;
        this.pendingRouteState = pendingRouteState;
        this.navController = navController;
        this.viewModelHolder = viewModelHolder;
        this.holderKeyState = holderKeyState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changedFlags = ((Integer) obj2).intValue();
        // The low two bits of changedFlags equal to 2 mean nothing changed, so the whole group is
        // skipped.
        if (composer.shouldExecute((changedFlags & 3) != 2, changedFlags & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(366962101, changedFlags, -1, "com.valmetia.newime.app.ValmetiaNewApp.<anonymous>.<anonymous> (ValmetiaNewApp.kt:1290)");
            }
            SaveableStateHolder saveableStateHolder = this.saveableStateHolder;
            // holderKeyState is captured by both state callbacks but is not one of their keys. A
            // new holderKeyState instance on its own does not rebuild them.
            boolean zChangedInstance = composer.changedInstance(saveableStateHolder) | composer.changed(this.entryState) | composer.changed(this.routeState) | composer.changed(this.argumentsState);
            Object rememberedValue = composer.rememberedValue();
            MutableState holderKeyState = this.holderKeyState;
            if (zChangedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                // ActionCallback mode 10 receives the holder, the holder key and three states.
                // These states are captured by reference, not by value.
                rememberedValue = new ActionCallback(saveableStateHolder, holderKeyState, this.entryState, this.routeState, this.argumentsState, 10);
                composer.updateRememberedValue(rememberedValue);
            }
            Function0 function0 = (Function0) rememberedValue;
            // The second callback also depends on resultState, so a new resultState rebuilds it
            // without touching the first.
            boolean zChanged = composer.changedInstance(saveableStateHolder) | composer.changed(this.argumentsState) | composer.changed(this.routeState) | composer.changed(this.entryState) | composer.changed(this.resultState);
            Object rememberedValue2 = composer.rememberedValue();
            if (zChanged || rememberedValue2 == Composer.Companion.getEmpty()) {
                // ScreenLambda mode 4 takes the arguments before the holder key, which is a
                // different order from the ActionCallback above.
                rememberedValue2 = new ScreenLambda(saveableStateHolder, this.argumentsState, holderKeyState, this.routeState, this.entryState, this.resultState, 4);
                composer.updateRememberedValue(rememberedValue2);
            }
            Function1 function1 = (Function1) rememberedValue2;
            // The dispatch callback is keyed only on pendingRouteState and the nav controller
            // instance.
            boolean zChanged2 = composer.changed(this.pendingRouteState) | composer.changedInstance(this.navController);
            Object rememberedValue3 = composer.rememberedValue();
            if (zChanged2 || rememberedValue3 == Composer.Companion.getEmpty()) {
                rememberedValue3 = new DispatchLambda(14, this.navController, this.pendingRouteState);
                composer.updateRememberedValue(rememberedValue3);
            }
            // The trailing null leaves the optional parameter at its default.
            LoginBottomDialogKt.loginFullScreen(function0, function1, (Function2) rememberedValue3, this.viewModelHolder, null, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
