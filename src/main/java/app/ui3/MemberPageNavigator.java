/*
 * Coroutine body that handles a pending sidebar destination, provided navigation allows it, and
 * then clears the destination. It returns early when there is no destination, the feature is off,
 * the route is null, or RouteUtils.redirectRoute reports a redirect for the route. In any of those
 * cases the destination stays pending for a later run. Otherwise it may set theme or login state,
 * show the VIP dialog, open an agreement page, or navigate through routes. For Update it navigates
 * to mine and starts the update check, and it finishes by nulling pendingDestination.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import androidx.navigation.NavHostController;

import app.config2.AgreementRepository;
import app.config2.Document;
import app.config2.HomeTab2;
import app.dispatch.SidebarKind;

import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class MemberPageNavigator extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean enabled;
    public final String route;
    public final String previousRoute;
    public final MutableState pendingDestination;
    public final MutableState isLoggedIn;
    public final MutableState themeState;
    public final MutableState loginRequested;
    public final NavHostController navController;
    public final MutableState webPage;
    public final MutableState showVipDialog;
    public final Function0 onDone;
    public MemberPageNavigator(boolean enabled, String route, String previousRoute, MutableState mutableState, MutableState state, MutableState mutableState2, MutableState mutableState3, NavHostController navHostController, MutableState mutableState4, MutableState mutableState5, Function0 function0, Continuation continuation) {
        super(2, continuation);

        this.enabled = enabled;

        this.route = route;

        this.previousRoute = previousRoute;

        this.pendingDestination = mutableState;

        this.isLoggedIn = state;

        this.themeState = mutableState2;

        this.loginRequested = mutableState3;

        this.navController = navHostController;

        this.webPage = mutableState4;

        this.showVipDialog = mutableState5;

        this.onDone = function0;

    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new MemberPageNavigator(enabled, route, previousRoute, pendingDestination, isLoggedIn, themeState, loginRequested, navController, webPage, showVipDialog, onDone, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((MemberPageNavigator) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        SidebarKind sidebarKind = (SidebarKind) pendingDestination.getValue();
        // Both early returns leave pendingDestination set. A later launch, once the route is
        // non-null and redirectRoute returns null, can still handle it.
        if (sidebarKind == null || !enabled) {
            return Unit.INSTANCE;
        }
        // redirectRoute receives the previous route, the current route and the logged-in flag. Any
        // non-null result postpones the destination.
        if (route == null || RouteUtils.redirectRoute(previousRoute, route, ((Boolean) isLoggedIn.getValue()).booleanValue()) != null) {
            return Unit.INSTANCE;
        }
        // Skin and Login only set state here. The switch then sends them to its default branch,
        // which also navigates the routes returned for them.
        if (sidebarKind == SidebarKind.Skin) {
            themeState.setValue(HomeTab2.Theme);
        }
        if (sidebarKind == SidebarKind.Login) {
            loginRequested.setValue(Boolean.TRUE);
        }
        // Dispatch on the destination. Update navigates to "mine" and then runs the update check.
        if (sidebarKind != SidebarKind.Update) {
            switch (sidebarKind) {
                case Member:
                    showVipDialog.setValue(Boolean.TRUE);
                    break;
                case MemberServiceAgreement:
                case MemberRenewalAgreement: {
                    String agreementName = "《会员服务协议》";
                    // MemberRenewalAgreement looks up the renewal agreement title.
                    // MemberServiceAgreement keeps the first title.
                    if (sidebarKind == SidebarKind.MemberRenewalAgreement) {
                        agreementName = "《会员自动续费服务协议》";
                    }
                    Document document = AgreementRepository.INSTANCE.findDocument(agreementName);
                    // If no document matches the title, no page opens and no navigation happens.
                    // The destination is still cleared below.
                    if (document != null) {
                        webPage.setValue(LinkCardFactory.INSTANCE.create(document.getTitle(), document.getUrl()));
                        navController.navigate("web", new ConfigLambda(6));
                    }
                    break;
                }
                default: {
                    // Each route returned for the destination is navigated in turn, so two routes
                    // produce two navigate calls in list order.
                    Iterator it = RouteUtils.routesForDestination(sidebarKind).iterator();
                    while (it.hasNext()) {
                        String destination = (String) it.next();

                        navController.navigate(destination, new ConfigLambda(7));
                    }
                    break;
                }
            }
        } else {
            // The reference is built before navigating to mine and invoked after the navigate call
            // returns.
            CheckForUpdateRef checkForUpdateRef = new CheckForUpdateRef(onDone, 0);
            navController.navigate("mine", new ConfigLambda(8));
            checkForUpdateRef.invoke();
        }
        // This is reached for every handled destination, including an agreement with no document,
        // so each destination is acted on once.
        pendingDestination.setValue(null);
        return Unit.INSTANCE;
    }
}
