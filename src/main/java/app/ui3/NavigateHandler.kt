package app.ui3

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/**
 * Navigation callbacks on the app's NavHost. Kind 0 opens the video page of the tutorial video it is
 * given; kind 2 opens the voice-reading page over home (VoiceReadingNavigator: it stands in for a home
 * tab, so back returns home); the other kinds are the options of a redirect (RouteNavigator), which
 * leaves nothing behind the target page.
 */
class NavigateHandler(
    private val navController: NavHostController,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> navController.navigate("tutorialDetail/$arg")
            2 -> (arg as NavOptionsBuilder).launchSingleTop = true
            else -> with(arg as NavOptionsBuilder) {
                popUpTo(navController.graph.id) { inclusive = true }
                launchSingleTop = true
            }
        }
    }
}
