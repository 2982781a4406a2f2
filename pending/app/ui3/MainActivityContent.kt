package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.ads.AppAdUi
import app.ads.AppAdUiState
import app.dispatch.SidebarKind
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
    // main screen is composed only inside the gate's content lambda.
    AppAdUi.showSplashGate(
        activity = activity,
        adsManager = activity.adManager,
        config = adConfig,
        loadGeneration = activity.adLoadGeneration.longValue,
        shouldShowAppAds = activity.adGateState.value || isMember || isTrial
    ) {
        MainScreenContent(
            navigation,
            uiState,
            visibleState,
            loadingState,
            activity,
            application,
            adConfig,
            isTrial,
            isMember
        )
    }
}
