package app.setup

import android.content.Context
import androidx.navigation.NavHostController
import app.action.getImeStatus
import app.settings.backup.Gender
import app.settings.backup.SettingsRepository
import app.ui3.IdleLauncher
import app.ui3.resolveStartRoute

/**
 * Saves the chosen gender. During onboarding ("genderSetup") it then goes on to the next first-run
 * page, keyboard setup or home; from settings it goes back. A failed save shows a message.
 */
internal class InputMethodSettingsDestinationResolver(
    private val launcher: IdleLauncher,
    private val settings: SettingsRepository,
    private val route: String?,
    private val navController: NavHostController,
    private val context: Context,
    private val onBack: () -> Unit,
    private val showMessage: (String) -> Unit,
) : (Gender) -> Unit {
    override fun invoke(gender: Gender) {
        launcher.launchIfIdle(
            action = { settings.setGenderPreference(gender) },
            onTrue = {
                if (route == "genderSetup") {
                    val next = resolveStartRoute(settings.settings.value, getImeStatus(context))
                    navController.navigate(next) { popUpTo("genderSetup") { inclusive = true }; launchSingleTop = true }
                } else {
                    onBack()
                }
            },
            onFalse = { showMessage("保存失败，请重试") },
            precondition = {},
        )
    }
}
