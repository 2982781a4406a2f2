package com.valmetia.newime.app

import androidx.compose.runtime.Composable

/**
 * MainActivity's content: the app's root scaffold (privacy → gender → setup → home) on the
 * activity's settings, with its privacy consent and exit.
 */
@Composable
fun MainScreen(activity: MainActivity) {
    ValmetiaNewApp(
        settingsRepository = activity.userSettingsRepository,
        onPrivacyAgreementAccepted = activity::onPrivacyAgreementAccepted,
        onExit = activity::finish,
        setupCopy = activity.appConfigRepository.getMergedConfig().setupCopy,
    )
}
