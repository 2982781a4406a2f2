package app.ui3

import androidx.navigation.NavDestination
import androidx.navigation.NavHostController

/** The bottom-bar page to switch to. */
data class TopLevelSwitchTarget(val route: String)

/**
 * A bottom-bar tap: the member item opens the member overlay; another unselected item switches to
 * its page, through navigateTopLevel when the host gives one, else over home (the graph's start may be a
 * first-run page, gone from the stack), keeping each tab's state.
 */
internal fun dispatchTopLevelSwitchAction(
    target: TopLevelSwitchTarget?,
    membershipRoute: String,
    openMemberCenter: () -> Unit,
    navController: NavHostController,
    navigateTopLevel: ((String) -> Unit)?,
    currentDestination: NavDestination?,
) {
    if (membershipRoute == "member") {
        openMemberCenter()
        return
    }
    if (target == null || currentDestination?.route == target.route) return
    if (navigateTopLevel != null) {
        navigateTopLevel(target.route)
        return
    }
    navController.navigate(target.route) {
        popUpTo("home") { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
