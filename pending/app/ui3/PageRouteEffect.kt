/*
 * Keeps the last route and home page id in two MutableStates across calls, and navigates only when
 * a main route is chosen while a secondary page is showing.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import app.ads.RouteNavigator
import app.ads.mainRoutes

internal suspend fun PageRouteEffect1(
    route: String?,
    navController: RouteNavigator,
    _state: MutableState<String?>,
    homeRoute: MutableState<String?>,
    currentBackStackEntryAsState: State<NavBackStackEntry?>,
) {
    val currentRoute: String? = _state.value
    val homeRouteValue: String? = homeRoute.value
    if (route in mainRoutes) {
        val routes = currentRoute
        // For example, a current route of "settings/about" counts. "page/{pageId}" counts only
        // when the stored home page id is non-blank and not "login".
        val _isAtMainRouteBoundary = routes == "settings"
            || routes?.startsWith("settings/") == true
            || routes == "tutorialDetail/{videoId}"
            || (
                routes == "page/{pageId}"
                    && homeRouteValue?.takeIf { it.isNotBlank() && it != "login" } != null
                )
        // 只有当从二级页面（设置、教程详情、动态页）切换到主路由时，才进行导航
        if (_isAtMainRouteBoundary) {
            navController.navigate(requireNotNull(route))
        }
    }
    // Written after the check, so the comparison above reads the previous route.
    _state.value = route

    homeRoute.value = currentBackStackEntryAsState.value?.arguments?.getString("pageId")
}
