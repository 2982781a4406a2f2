/*
 * Coroutine body that may navigate based on the reading mode and the routes. It chooses a target
 * only when readingMode is set, previousRoute is non-null, route is home, and redirectRoute
 * returns null for those values. VoiceReading targets settings/voiceReading and any other mode
 * targets home. Either target is dropped when previousRoute already equals it. Before navigating,
 * a VoiceReading mode is cleared.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import androidx.navigation.NavHostController;

import app.config2.HomeTab2;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class VoiceReadingNavigator extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String route;
    public final String previousRoute;
    public final NavHostController navController;
    public final MutableState isEnabled;
    public final MutableState readingMode;
    public VoiceReadingNavigator(String route, String previousRoute, NavHostController navHostController, MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);

        this.route = route;

        this.previousRoute = previousRoute;

        this.navController = navHostController;

        this.isEnabled = mutableState;

        this.readingMode = mutableState2;

    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new VoiceReadingNavigator(route, previousRoute, navController, isEnabled, readingMode, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((VoiceReadingNavigator) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        String targetRoute;
        ResultKt.throwOnFailure(obj);
        boolean booleanValue = ((Boolean) isEnabled.getValue()).booleanValue();
        MutableState mutableState = readingMode;
        HomeTab2 value = (HomeTab2) mutableState.getValue();
        List list = RouteUtils.getTablePreviewRoutes();
        String routeValue = route;
        if (value != null) {
            String previousRouteValue = previousRoute;
            if (previousRouteValue == null) {
                targetRoute = null;
            } else if (routeValue.equals("home") && RouteUtils.redirectRoute(routeValue, previousRouteValue, booleanValue) == null) {
                // For example, with mode VoiceReading, route home, previousRoute home and no
                // redirect, the target is settings/voiceReading. With another mode and
                // previousRoute home, the target would equal previousRoute, so it becomes null and
                // nothing happens.
                if (value == HomeTab2.VoiceReading) {
                    targetRoute = previousRouteValue.equals("settings/voiceReading") ? null : "settings/voiceReading";
                } else {
                    targetRoute = previousRouteValue.equals("home") ? null : "home";
                }
            } else {
                targetRoute = null;
            }
        } else {
            targetRoute = null;
        }
        Unit unit = Unit.INSTANCE;
        if (targetRoute != null) {
            // Only VoiceReading is cleared before navigating. Any other mode stays set after
            // navigating home.
            if (mutableState.getValue() == HomeTab2.VoiceReading) {
                mutableState.setValue(null);
            }
            NavHostController navHostController = navController;
            // The handler is built with the controller and the value 2.
            navHostController.navigate(targetRoute, new NavigateHandler(navHostController, 2));
        }
        return unit;
    }
}
