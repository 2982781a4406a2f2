package app.ui3

import androidx.navigation.NavOptionsBuilder

/** The options of the pages the app opens for a pending destination: the page is not stacked twice. */
class ConfigLambda(private val kind: Int) : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
    }
}
