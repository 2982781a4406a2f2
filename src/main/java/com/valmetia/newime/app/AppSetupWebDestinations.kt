/*
 * Registers the first-run routes: the privacy agreement, the gender choice, keyboard setup and the
 * setup video. Saving goes through idleLauncher, and moving forward pops the finished step so back
 * does not return to it. overlayOverSetup is set before the video opens over setup.
 */
package com.valmetia.newime.app

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.action.getImeStatus
import app.config2.SetupCopy
import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import app.ui2.VideoContentScreen
import app.ui3.IdleLauncher
import app.ui3.PrivacyAgreementRoute
import app.ui3.SetupDestinationContent
import app.ui3.SetupRoute
import app.ui3.resolveStartRoute

/**
 * The first-run destinations: the privacy agreement, the gender choice (onboarding and
 * settings/gender), the keyboard setup and its tutorial video. Each step hands on to the next page of the first-run order
 * (single top: the app's redirect may have opened home first).
 */
internal fun NavGraphBuilder.setupAndWebDestinations(
    navController: NavHostController,
    context: Context,
    settingsRepository: SettingsRepository,
    userSettings: UserSettings,
    idleLauncher: IdleLauncher,
    showMessage: (String) -> Unit,
    onPrivacyAgreementAccepted: () -> Unit,
    onExit: () -> Unit,
    onAgreementClick: (String) -> Unit,
    backCheck: (String?) -> Boolean,
    onBack: () -> Unit,
    autoPrompt: Boolean,
    setupCopy: SetupCopy,
    overlayOverSetup: MutableState<Boolean> = mutableStateOf(false),
) {
    composable("privacyAgreement") {
        // Until the current privacy agreement is accepted, back on this screen exits instead of
        // returning.
        val exit = !userSettings.isPrivacyAgreementAcceptedCurrent
        // exit is read on each composition, so back is enabled and cancel exits the app only while
        // the current agreement is still unaccepted.
        PrivacyAgreementRoute(
            onAgree = {
                if (userSettings.isPrivacyAgreementAcceptedCurrent) {
                    // When the agreement is already accepted, agreeing again just closes the page.
                    navController.popBackStack()
                } else {
                    // Saves the acceptance. On success the next route is resolved from the updated
                    // settings and the keyboard's status, and privacyAgreement is popped so back
                    // cannot reach it; a failed save shows a retry message.
                    idleLauncher.launchIfIdle(
                        action = { settingsRepository.setPrivacyAgreementAccepted(true) },
                        onTrue = {
                            onPrivacyAgreementAccepted()
                            val next = resolveStartRoute(settingsRepository.settings.value, getImeStatus(context))
                            navController.navigate(next) { popUpTo("privacyAgreement") { inclusive = true }; launchSingleTop = true }
                        },
                        onFalse = { showMessage("保存失败，请重试") },
                        precondition = {},
                    )
                }
            },
            onCancel = { if (exit) onExit() else navController.popBackStack() },
            onAgreementClick = onAgreementClick,
            backEnabled = exit,
        )
    }
    // Both routes share one content, and the route name is passed so the content can tell
    // onboarding apart from the settings entry.
    for (route in listOf("genderSetup", "settings/gender")) {
        composable(route) { entry ->
            with(SetupDestinationContent(backCheck, route, onBack, userSettings, idleLauncher, settingsRepository, navController, context, showMessage)) {
                invoke(entry)
            }
        }
    }
    composable("setup") {
        Box(Modifier.fillMaxSize()) {
            // Finishing setup goes home and removes setup from the back stack.
            SetupRoute(
                onSetupComplete = { navController.navigate("home") { popUpTo("setup") { inclusive = true }; launchSingleTop = true } },
                autoPrompt = autoPrompt,
                setupCopy = setupCopy,
            )
            // The setup's video opens over it: the flag keeps the setup redirect from pulling it back (redirectRoute's overlay routes).
            TextButton(
                onClick = { overlayOverSetup.value = true; navController.navigate("setupTutorialVideo") },
                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
            ) { Text(setupCopy.videoTutorial) }
        }
    }
    composable("setupTutorialVideo") {
        // Back from the video pops it and returns to setup.
        VideoContentScreen(setupCopy.videoTutorial, setupCopy.tutorialVideoUrl, onBack = { navController.popBackStack() })
    }
}
