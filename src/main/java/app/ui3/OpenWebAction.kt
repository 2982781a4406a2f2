package app.ui3

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * Each call forwards the payload to openWeb with the navController and routeState captured at
 * construction.
 */
internal class OpenWebAction(
    private val navController: NavHostController,
    private val routeState: MutableState<WebRoutePayload>,
    private val caseIndex: Int,
) : Function1<WebRoutePayload, Unit> {
    override fun invoke(payload: WebRoutePayload) {
        openWeb(navController, routeState, payload)
    }
}

/** The web route shows the page held in routeState: the payload is put there, then the route opens. */
internal fun openWeb(navController: NavHostController, routeState: MutableState<WebRoutePayload>, payload: WebRoutePayload) {
    routeState.value = payload
    navController.navigate("web")
}
