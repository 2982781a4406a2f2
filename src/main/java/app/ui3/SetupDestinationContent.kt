/*
 * Renders the gender preference screen as a navigation destination whose back behaviour depends on
 * the route. The system back handler is enabled only when backCheck accepts the route, and both it
 * and the screen's close action call onBack. Saving goes through a resolver built from the
 * launcher, repository, route, navigation controller and context.
 */
package app.ui3

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import android.content.Context
import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import app.setup.InputMethodSettingsDestinationResolver
import feature.mine.ui.GenderPreferenceScreen

internal class SetupDestinationContent(
    private val backCheck: (String?) -> Boolean,
    private val route: String?,
    private val onBack: () -> Unit,
    private val setupState: UserSettings,
    private val flagState: IdleLauncher,
    private val settingsHost: SettingsRepository,
    private val navController: androidx.navigation.NavHostController,
    private val context: android.content.Context,
    private val setupViewModel: (String) -> Unit,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val canNavigateBack = backCheck(route)
        BackHandler(enabled = canNavigateBack, onBack = onBack)

        // Onboarding mode is on only for the "genderSetup" route; any other route, including null,
        // turns it off.
        GenderPreferenceScreen(
            initialPreference = setupState.genderPreference,
            onboarding = route == "genderSetup",
            onSave = remember(flagState, settingsHost, route, navController, context, onBack, setupViewModel) {
                // The resolver is remembered against all of its inputs, so recompositions reuse
                // the same instance until one of them changes.
                InputMethodSettingsDestinationResolver(flagState, settingsHost, route, navController, context, onBack, setupViewModel)
            },
            pageCloseAction = onBack,
        )
    }

}
