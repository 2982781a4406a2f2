/*
 * Builds the inputs for ValmetiaNewApp on each composition. It pulls repositories and managers
 * from the activity, reads two State values by cast, and turns activity and update view model
 * methods into remembered callbacks. It also reads launch options from the intent extras and
 * collects the app config and announcement flows into State. Each callback reference is remembered
 * with its receiver as the key, so children get the same function instance across recompositions
 * until that receiver object changes.
 */
package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import app.ads.AppAdUiState
import app.config2.AppAnnouncementConfig
import app.config2.HomeTab2
import app.dispatch.SidebarKind
import app.settings.backup.SpeechSpeakerCatalog
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.ValmetiaNewApp
import com.valmetia.newime.app.ValmetiaNewApplication
import speech.SpeechManagerSnapshot

/**
 * Composable content that collects the activity's and application's dependencies, state values and
 * launch intent extras for the app's root, ValmetiaNewApp (AppContent is its scaffold body).
 */
internal class MainActivityContent2(
    private val activity: MainActivity,
    private val application: ValmetiaNewApplication,
    private val adUiState: AppAdUiState,
    private val viewModelHolder: SpeechSpeakerCatalog,
    private val privacyEnabled: Boolean,
    private val initialDestination: SidebarKind,
    private val contactsEnabled: Boolean,
    private val launchComplete: Boolean,
    private val speechManagerState: State<out Any?>,
    private val updateUiState: State<out Any?>,
) : @Composable () -> Unit {
    /**
     * Intent extras and activity properties are read again on every recomposition, from whatever
     * the activity holds at that moment. Only the bound callbacks and the two flows are
     * remembered.
     */
    @Composable
    override fun invoke() {
        // These are read without remember and passed on directly, so a new instance on the
        // activity reaches ValmetiaNewApp at the next recomposition.
        val userSettingsRepository = activity.userSettingsRepository
        val appConfigRepository = activity.appConfigRepository
        val adManager = activity.adManager
        // speechManagerState must hold a SpeechManagerSnapshot and updateUiState an UpdateUiState; any other
        // value makes the cast throw ClassCastException during composition.
        val state = speechManagerState.value as SpeechManagerSnapshot
        val automaticAnnouncementSession = activity.automaticAnnouncementSession
        // The key is the session instance, so a new session gives a new bound reference.
        val onSubmitAnnouncement = remember(automaticAnnouncementSession) { automaticAnnouncementSession::submit }
        val onPrivacyAgreementAccepted = remember(activity) { activity::onPrivacyAgreementAccepted }
        val onContactsUsageChanged = remember(activity) { activity::onContactsUsageChanged }
        val updateState = updateUiState.value as UpdateUiState
        // Each of the six update callbacks reads activity.updateViewModel again and uses that
        // instance as its remember key. If the property starts returning a different view model,
        // every one of them rebinds.
        val r = activity.updateViewModel
        val onUpdateChecksEnabledChange = remember(r) { r::setUpdateCheckEnabled }
        val r1 = activity.updateViewModel
        val onAutomaticUpdateCheck = remember(r1) { r1::requestAutomaticCheck }
        val r2 = activity.updateViewModel
        val onCheckUpdate = remember(r2) { r2::requestManualCheck }
        val r3 = activity.updateViewModel
        val onStartUpdate = remember(r3) { r3::startUpdate }
        val r4 = activity.updateViewModel
        val onDismissUpdate = remember(r4) { r4::dismissDialog }
        val r5 = activity.updateViewModel
        val onUpdateNoticeShown = remember(r5) { r5::consumeNotice }
        // open_phrases takes priority: if both extras are true, the tab is Phrases. If neither is
        // true, initialTab is null.
        val initialTab: HomeTab2? = if (activity.intent.getBooleanExtra(
            "open_phrases",
            false
        )
        ) HomeTab2.Phrases else if (activity.intent.getBooleanExtra(
            "open_voice_reading",
            false
        )
        ) HomeTab2.VoiceReading else null
        // getStringExtra gives null when the extra is absent, and these nulls pass unchanged to
        // ValmetiaNewApp.
        val initialPhraseGroupKey = activity.intent.getStringExtra("open_phrase_group")
        val openMember = activity.intent.getBooleanExtra("open_member", false)
        val memberPlanId = activity.intent.getStringExtra("member_plan_id")
        val memberActivityConfirmation = activity.intent.getStringExtra("member_activity_confirmation")
        val trialIntent = activity.intent.getBooleanExtra(
            "open_new_user_member", false
        )
        // This finish reference is the one ValmetiaNewApp receives as onExit.
        val onBack = remember(activity) { activity::finish }
        val onBack1 = remember(activity) { activity::finish }
        val onBack2 = remember(activity) { activity::finish }
        // Withdrawing consent goes to the activity, with the activity as the remember key like the
        // other activity callbacks.
        val onPrivacyAgreementRevoked = remember(activity) { activity::onPrivacyAgreementRevoked }
        // The merged app config, followed as the remote flags arrive.
        val appConfig = remember(appConfigRepository) { appConfigRepository.observeFeatureFlags() }
            .collectAsState(appConfigRepository.getMergedConfig())
        // The spoken announcements' config; the default (off) until the remote config carries it.
        val announcementConfig = remember(appConfigRepository) { appConfigRepository.observeAnnouncement() }
            .collectAsState(AppAnnouncementConfig())
        // The app's root takes, so far, the settings, the announcement session, the privacy consent and its withdrawal, the exit, the app config and, for the
        // main-route interstitial, the ad controller, the ad state and whether the launch splash is over.
        ValmetiaNewApp(
            settingsRepository = userSettingsRepository,
            onPrivacyAgreementAccepted = onPrivacyAgreementAccepted,
            onExit = onBack,
            appConfig = appConfig.value,
            adController = adManager,
            adUiState = adUiState,
            splashCooldownElapsed = launchComplete,
            initialDestination = initialDestination,
            memberPlanId = memberPlanId,
            memberActivityConfirmation = memberActivityConfirmation,
            initialTab = initialTab,
            initialPhraseGroup = initialPhraseGroupKey,
            launchKey = activity.launchRequestKey.longValue,
            onCheckUpdate = onCheckUpdate,
            membershipManager = activity.membershipManager,
            onPrivacyAgreementRevoked = onPrivacyAgreementRevoked,
            updateState = updateState,
            onStartUpdate = onStartUpdate,
            onDismissUpdate = onDismissUpdate,
            onUpdateNoticeShown = onUpdateNoticeShown,
            onUpdateChecksEnabledChange = onUpdateChecksEnabledChange,
            onAutomaticUpdateCheck = onAutomaticUpdateCheck,
            announcementConfig = announcementConfig.value,
            onSubmitAnnouncement = onSubmitAnnouncement,
        )
    }
}
