package com.valmetia.newime.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import app.ads.AppAdUiState
import app.dispatch.SidebarKind
import app.ime.util.ValmetiaNewTheme
import app.settings.backup.SpeechSpeakerCatalog
import app.ui3.MainActivityContent

/**
 * MainActivity's content, in the app's theme: the ad state and membership of the current account, the
 * page the launch intent asks for (`open_ime_destination`), the speech and update states, handed to
 * [MainActivityContent] (splash gate, feedback host, then the app's root).
 */
@Composable
fun MainScreen(activity: MainActivity) {
    val settings by activity.userSettingsRepository.settings.collectAsState()
    val session by activity.authRepository.sessionState.collectAsState()
    val rawConfig by activity.appConfigRepository.rawConfigFlow.collectAsState()
    val nowSeconds = System.currentTimeMillis() / 1000
    val isMember = session.vipLevel >= 1 && nowSeconds < session.vipExpireAt
    val isTrial = nowSeconds < session.temporaryVipExpireAt
    val adConfig = remember(rawConfig, settings, isMember, isTrial) {
        AppAdUiState(activity.appConfigRepository.getAdConfig(), settings.isPrivacyAgreementAcceptedCurrent, settings.personalizedAdsEnabled, isMember || isTrial)
    }
    val destination = remember(activity.intent, activity.launchRequestKey.longValue) {
        SidebarKind.entries.firstOrNull { it.name == activity.intent.getStringExtra("open_ime_destination") } ?: SidebarKind.Home
    }
    // No speaker list is loaded at this level yet.
    val speakers = remember { SpeechSpeakerCatalog(emptyList<Any>(), false) }
    ValmetiaNewTheme {
        MainActivityContent(
            activity,
            adConfig,
            isMember,
            isTrial,
            activity.application as ValmetiaNewApplication,
            speakers,
            destination,
            activity.speechCoordinator.state.collectAsState(),
            activity.updateViewModel.uiState.collectAsState(),
        )
    }
}
