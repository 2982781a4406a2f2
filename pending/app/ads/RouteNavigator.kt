/*
 * Starts the ad coroutine only for routes listed in adRoutes, keeping at most one such job in
 * flight through navigationJob and recording the route that started it in lastRoute.
 */
package app.ads

import app.core.AdStore
import app.core.SessionStore
import app.navigation.NavigationGate
import app.routes.RouteRepository
import app.session.SessionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RouteNavigator(
    @JvmField val scope: CoroutineScope,
    @JvmField val navigationGate: NavigationGate,
    @JvmField val routeRepository: RouteRepository,
    @JvmField val navigator: SessionType,
    @JvmField val onRouteChange: RouteChangeListener,
    @JvmField val routeHandler: RouteHandler,
    @JvmField val sessionStore: SessionStore,
    @JvmField val lifecycleHandler: LifecycleHandler,
    @JvmField val adStore: AdStore,
) {

    /**
     * Written only when a new job is launched, so it holds the route of the latest run that
     * started.
     */
    @JvmField
    var lastRoute: String? = null

    @JvmField
    var navigationPending: Boolean = false

    @JvmField
    var navigationJob: Job? = null

    // Starts the ad work for ad routes unless a previous run is still active.
    fun navigate(route: String) {
        if (route in adRoutes) {
            val job = navigationJob
            // Short-circuit evaluation means the gate is invoked only when no job is active.
            if ((job == null || !job.isActive) && navigationGate()) {
                lastRoute = route
                navigationJob = scope.launch(
                    block = RouteAdBlock(this, route, null),
                )
            }
        }
    }
}
