package app.ui3

import app.settings.backup.UserSettings
import com.ggdfwl.imezmsrf.R

val overlayRoutes = setOf("setupTutorialVideo")

fun resolveStartRoute(
    settings: UserSettings,
    imeStatus: ImeSetupStatus,
): String {
    // Checks run in onboarding order. A user failing several gates lands on the earliest: privacy,
    // then gender, then IME setup.
    return when {
        !settings.isPrivacyAgreementAcceptedCurrent -> "privacyAgreement"
        !settings.genderSelectionCompleted -> "genderSetup"
        !imeStatus.enabled || !imeStatus.selected -> "setup"
        else -> "home"
    }
}

fun isHomeRoute(route: String): Boolean {
    return route == "home"
}

/**
 * Returns null when no redirect applies. The "web" route is exempt from the privacy and gender
 * redirects.
 */
fun redirectRoute(targetRoute: String, currentRoute: String, hasCachedHomeState: Boolean): String? {
    val redirectElse = when {
        targetRoute == "privacyAgreement" && currentRoute !in setOf(
            "privacyAgreement", "web",
        ) -> targetRoute
        targetRoute == "genderSetup" && currentRoute !in setOf(
            "genderSetup", "privacyAgreement", "web",
        ) -> targetRoute
        // An overlay route opened over cached home state is not pulled back to setup.
        targetRoute == "setup" && currentRoute !in setOf(
            "setup", "privacyAgreement", "genderSetup",
        ) && !(hasCachedHomeState && currentRoute in overlayRoutes) -> targetRoute
        // Home is forced only when leaving setup or genderSetup. Other routes stay where they are.
        targetRoute == "home" && currentRoute in setOf("setup", "genderSetup") -> targetRoute
        else -> null
    }
    return redirectElse
}

val mainBottomNavRoutes = setOf("home", "tutorial", "mine")

val topLevelDestinations = listOf(
    TopLevelDestination("home", "首页", R.drawable.ic_nav_home),
    TopLevelDestination("tutorial", "教程", R.drawable.ic_nav_tutorial),
    TopLevelDestination("member", "会员", R.drawable.ic_nav_member),
    TopLevelDestination("mine", "我的", R.drawable.ic_nav_mine),
)

fun areBothMainTabs(currentRoute: String, targetRoute: String): Boolean {
    return targetRoute in mainBottomNavRoutes && currentRoute in mainBottomNavRoutes
}

fun isRouteMatching(
    isTopLevel: Boolean,
    currentRoute: String?,
    currentRouteTemplate: String?,
    currentPageId: String?,
    preloadTargetUnavailable: Boolean,
    mainBottomNavHidden: Boolean,
): Boolean {
    if (!isTopLevel || currentRouteTemplate == null || preloadTargetUnavailable || mainBottomNavHidden) return false
    // A null currentPageId yields the literal "page/null".
    val routeTarget = if (currentRouteTemplate == "page/{pageId}") {
        "page/$currentPageId"
    } else {
        currentRouteTemplate
    }
    // "member" is a top-level destination but not a bottom-nav route, so it matches here yet fails
    // areBothMainTabs.
    return routeTarget == currentRoute || topLevelDestinations.any { it.route == routeTarget }
}

fun getNavItems(): List<TopLevelDestination> {
    return topLevelDestinations
}
