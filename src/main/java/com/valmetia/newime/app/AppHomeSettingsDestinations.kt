package com.valmetia.newime.app

import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.config2.NordeVexAppConfig
import app.settings.backup.SettingsRepository
import app.ui.settings.CandidateTextSizeRoute
import app.ui.settings.ClipboardSettingsRoute
import app.ui.settings.HandwritingSettingsRoute
import app.ui.settings.InputSettingsRoute
import app.ui.settings.KeyboardFeedbackRoute
import app.ui.settings.SettingsRoute
import app.ui3.SettingsNavigation
import com.valmetia.newime.feature.settings.SettingsViewModel

/**
 * The main tabs and the settings pages. The settings centre opens its sub-pages through
 * SettingsNavigation; each sub-page gets its own SettingsViewModel on the app's settings, scoped to
 * its back-stack entry, and closes back to where it was opened from.
 */
internal fun NavGraphBuilder.homeAndSettingsDestinations(
    navController: NavHostController,
    settingsRepository: SettingsRepository,
    appConfig: NordeVexAppConfig,
    onBack: () -> Unit,
) {
    fun open(routeIndex: Int): () -> Unit = { SettingsNavigation(navController, routeIndex)() }
    composable("settings") {
        SettingsRoute(
            pageCloseAction = onBack,
            settingsMenus = appConfig.settingsMenus,
            onOpenKeyboardFeedback = open(1),
            onOpenClipboardSettings = open(2),
            onOpenSidebarSettings = open(3),
            onOpenInputSettings = open(4),
            onOpenHandwritingSettings = open(5),
            onOpenVoiceSettings = open(6),
            onOpenSubscription = open(7),
            onOpenPersonalInfo = open(8),
        )
    }
    composable("settings/input") {
        InputSettingsRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/handwriting") {
        HandwritingSettingsRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/keyboardFeedback") {
        KeyboardFeedbackRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/candidateTextSize") {
        CandidateTextSizeRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/clipboard") {
        ClipboardSettingsRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
}
