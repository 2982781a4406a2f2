/*
 * Coroutine body that, for a non-null route, may first clear the visible flag. It then asks
 * RouteUtils.redirectRoute whether to send navigation elsewhere, and navigates with a
 * NavigateHandler when a target comes back. A null route does nothing. create rebuilds the
 * instance from the captured routes, state and controller for each launch.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import androidx.navigation.NavHostController;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class RouteNavigator extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String route;
    public final String currentRoute;
    public final MutableState visible;
    public final NavHostController navController;
    public RouteNavigator(String route, String currentRoute, MutableState mutableState, NavHostController navHostController, Continuation continuation) {
        super(2, continuation);

        this.route = route;

        this.currentRoute = currentRoute;

        this.visible = mutableState;

        this.navController = navHostController;

    }

    @Override


    public final Continuation create(Object obj, Continuation continuation) {
        return new RouteNavigator(route, currentRoute, visible, navController, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((RouteNavigator) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override


    public final Object invokeSuspend(Object obj) {
        String targetRoute;
        ResultKt.throwOnFailure(obj);
        Unit unit = Unit.INSTANCE;
        String str = route;
        if (str != null) {
            MutableState mutableState = visible;
            // visible is cleared only while it is true and the new route is neither "setup" nor in
            // the overlay routes. Those routes keep its current value.
            if (((Boolean) mutableState.getValue()).booleanValue() && !str.equals("setup")) {
                boolean contains = RouteUtils.getOverlayRoutes().contains(str);
                if (!contains) {
                    mutableState.setValue(Boolean.FALSE);
                }
            }
            // redirectRoute reads the visible value after the possible clear. For example, on a
            // route outside "setup" and the overlay list, a flag that was true is passed as false.
            targetRoute = RouteUtils.redirectRoute(currentRoute, str, ((Boolean) mutableState.getValue()).booleanValue());
            if (targetRoute != null) {
                NavHostController navHostController = navController;
                // The NavigateHandler receives the controller and the value 1.
                // VoiceReadingNavigator builds its handler with 2 instead.
                navHostController.navigate(targetRoute, new NavigateHandler(navHostController, 1));
            }
        }
        return unit;
    }
}
