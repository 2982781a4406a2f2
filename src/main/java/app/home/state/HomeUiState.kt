/*
 * Holds everything the home screen renders as one immutable value, which HomeStateReducer builds
 * through copy calls. The defaults describe the first load: isLoading is true, phraseLoadStatus is
 * Loading, lists and maps are empty and selectedTab is Theme.
 */
package app.home.state

import app.config2.HomeTab
import app.config2.HomeTab2
import app.config2.PhraseGroupConfig
import app.config2.TutorialVideo
import app.config2.ThemeSkinsConfig
import app.remote.ClientSession

/**
 * selectedKeyboardSkinId stays empty until reduceSettings runs, and installedSkinIds allows null
 * elements even though reduceSettings fills it from installed skin ids.
 */
data class HomeUiState(
    val tabs: List<HomeTab> = emptyList(),
    val selectedTab: HomeTab2 = HomeTab2.Theme,
    val themeSkins: ThemeSkinsConfig = ThemeSkinsConfig(emptyList()),
    val phraseGroups: List<PhraseGroupConfig> = emptyList(),
    val voiceReadings: List<TutorialVideo> = emptyList(),
    val isLoading: Boolean = true,
    val isThemeRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val refreshError: String? = null,
    val phraseLoadStatus: FidelitySwitchUpdater = FidelitySwitchUpdater.Loading,
    val phraseError: String? = null,
    val actionMessage: String? = null,
    val selectedKeyboardSkinId: String = "",
    val session: ClientSession = ClientSession(),
    val installedSkinIds: Set<String?> = emptySet(),
    val installedRemoteSkinIds: Map<String, String> = emptyMap(),
    val skinDeliveryStates: Map<String, SkinDeliveryState> = emptyMap(),
    val pendingSkinTrialId: String? = null,
)
