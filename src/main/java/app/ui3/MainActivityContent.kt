package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.ads.AppLaunchSplashGate
import app.ads.AppAdUiState
import app.dispatch.SidebarKind
import app.ui2.AppFeedbackHost
import app.settings.backup.SpeechSpeakerCatalog
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.ValmetiaNewApplication

@Composable
internal fun MainActivityContent(
    activity: MainActivity,
    adConfig: AppAdUiState,
    isMember: Boolean,
    isTrial: Boolean,
    application: ValmetiaNewApplication,
    navigation: SpeechSpeakerCatalog,
    uiState: SidebarKind,
    visibleState: State<*>,
    loadingState: State<*>
) {
    // Reading adLoadGeneration and adGateState here recomposes the gate when either changes; the
    // main screen is composed only inside the gate's content lambda. The first launch, a member and
    // a trial user skip the splash.
    AppLaunchSplashGate(
        activity = activity,
        adManager = activity.adManager,
        uiState = adConfig,
        launchKey = activity.launchRequestKey.longValue,
        shouldDeliverCompletion = !(activity.firstLaunch.value || isMember || isTrial)
    ) { launchComplete ->
        // The app's toast and loading layers (ContentHost) around the whole app.
        AppFeedbackHost {
            MainActivityContent2(
                activity,
                application,
                adConfig,
                navigation,
                isTrial,
                uiState,
                isMember,
                launchComplete,
                visibleState,
                loadingState
            )()
        }
    }
}
