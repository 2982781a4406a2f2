package com.valmetia.newime.app

import androidx.compose.runtime.Composable
import app.ime.util.ValmetiaNewTheme

/**
 * MainActivity's content, in the app's theme: the app's root scaffold (privacy → gender → setup → home) on the
 * activity's settings, with its privacy consent and exit.
 */
@Composable
fun MainScreen(activity: MainActivity) {
    ValmetiaNewTheme {
        ValmetiaNewApp(
            settingsRepository = activity.userSettingsRepository,
            onPrivacyAgreementAccepted = activity::onPrivacyAgreementAccepted,
            onExit = activity::finish,
            setupCopy = activity.appConfigRepository.getMergedConfig().setupCopy,
        )
    }
}
