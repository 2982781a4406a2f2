/*
 * Coroutine body that navigates the stored controller to the "mine" route once. It passes a
 * ClickAction built from the stored route string as the options block of navigate. It never
 * suspends, and create copies the controller and route without keeping the scope.
 */
package app.ui3;

import androidx.navigation.NavHostController;

import app.action.ClickAction;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NavigateToMineCoroutine extends SuspendLambda implements Function2 {
    public final NavHostController navController;
    public final String route;

    public NavigateToMineCoroutine(NavHostController navHostController, String str, Continuation continuation) {
        super(2, continuation);
        this.navController = navHostController;
        this.route = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NavigateToMineCoroutine(this.navController, this.route, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((NavigateToMineCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown, so no navigation happens.
        ResultUtils.throwIfFailed(obj);
        ClickAction clickAction = new ClickAction(this.route, 16);
        // The destination is always the literal "mine". The stored route only travels inside the
        // ClickAction.
        this.navController.navigate("mine", clickAction);
        return Unit.INSTANCE;
    }
}
