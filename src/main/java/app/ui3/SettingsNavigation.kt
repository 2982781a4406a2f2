/*
 * Maps a fixed index to a navigation route and navigates there when invoked, returning Unit.
 * Indices outside 0 to 9 do not navigate; they return the current destination's route, or null
 * when there is none.
 */
package app.ui3

import androidx.navigation.NavHostController

internal class SettingsNavigation(
    private val navController: NavHostController,
    private val routeIndex: Int,
) : () -> Any? {
    override operator fun invoke(): Any? {
        val route = when (routeIndex) {
            0 -> "settings"
            1 -> "settings/keyboardFeedback"
            2 -> "settings/clipboard"
            3 -> "settings/sidebar"
            4 -> "settings/input"
            5 -> "settings/handwriting"
            6 -> "settings/voice"
            7 -> "page/subscription"
            8 -> "page/personal_info"
            9 -> "tutorial"
            else -> return navController.currentDestination?.route
        }
        navController.navigate(route)
        return Unit
    }
}
