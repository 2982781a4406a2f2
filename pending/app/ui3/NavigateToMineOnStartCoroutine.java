/*
 * Coroutine body that navigates the stored controller to "mine" once, using a fixed
 * NavigationLambdas block as the navigation options. Unlike the variant that carries a route, it
 * takes no string. create copies only the controller.
 */
package app.ui3;

import androidx.navigation.NavHostController;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NavigateToMineOnStartCoroutine extends SuspendLambda implements Function2 {
    public final NavHostController navController;

    public NavigateToMineOnStartCoroutine(NavHostController navHostController, Continuation continuation) {
        super(2, continuation);
        this.navController = navHostController;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NavigateToMineOnStartCoroutine(this.navController, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((NavigateToMineOnStartCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown before navigating.
        ResultUtils.throwIfFailed(obj);
        NavigationLambdas navigationLambdas = new NavigationLambdas(6);
        // The options come from variant 6 of NavigationLambdas; this body passes no other data to
        // it.
        this.navController.navigate("mine", navigationLambdas);
        return Unit.INSTANCE;
    }
}
