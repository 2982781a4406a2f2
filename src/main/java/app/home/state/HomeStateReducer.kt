/*
 * Turns repository results into HomeUiState in two passes: reduce maps the remote content and
 * phrase load states into a new state, and reduceSettings lays user settings, installed skins,
 * delivery states and the tab choice over that result. Both return copies and change no input.
 * reduceSettings reads state.tabs and state.themeSkins, so it expects a state that reduce has
 * already filled.
 */
package app.home.state

import app.config2.HomeTab2
import app.remote.ErrorResult2
import app.remote.LoadedState
import app.remote.LoadingState
import app.remote.MemberState
import app.settings.backup.UserSettings
import app.skin.InstalledSkinSummary
import app.config2.HomeTab
import app.config2.PhraseGroupConfig
import app.config2.TutorialVideo
import app.remote.RemoteHomeContent
import builtin.builtInSkins

// Builds the immutable home UI state from repository data.
internal object HomeStateReducer {
    fun reduce(
        content: MemberState,
        phraseState: MemberState,
        phraseGroups: List<PhraseGroupConfig>,
        refreshing: Boolean,
        refreshError: String?,
    ): HomeUiState {
        // Null unless phrase loading failed; its message becomes phraseError below.
        val phraseFailure = phraseState as? ErrorResult2
        // Each MemberState case maps one to one onto a FidelitySwitchUpdater status.
        val phraseLoadStatus = when (phraseState) {
            LoadingState -> FidelitySwitchUpdater.Loading
            is LoadedState<*> -> FidelitySwitchUpdater.Data
            is ErrorResult2 -> FidelitySwitchUpdater.Error
        }

        @Suppress("UNUSED_VARIABLE") val builtIn = SkinResolver.BUILT_IN_SKIN

        // The copy after this when adds the phrase fields to every branch, so phrase status shows
        // even while content is loading or has failed.
        val loaded = when (content) {
            // The default state keeps isLoading true and all lists empty.
            LoadingState -> HomeUiState()

            is ErrorResult2 -> HomeUiState(
                isLoading = false,
                errorMessage = content.message,
            )

            is LoadedState<*> -> (content.data as RemoteHomeContent).run {
                // The cast expects loaded content to be RemoteHomeContent; filterIsInstance drops
                // entries of other types from tabs and voiceReadings.
                HomeUiState(
                    tabs = tabs.filterIsInstance<HomeTab>(),
                    themeSkins = themeSkins,
                    voiceReadings = voiceReadings.filterIsInstance<TutorialVideo>(),
                    isLoading = false,
                    isThemeRefreshing = refreshing,
                    refreshError = refreshError,
                )
            }
        }.copy(
            phraseGroups = phraseGroups,
            phraseLoadStatus = phraseLoadStatus,
            phraseError = phraseFailure?.message,
        )

        return loaded
    }

    fun reduceSettings(
        state: HomeUiState,
        selectedTab: HomeTab2?,
        settings: UserSettings,
        data: Triple<List<InstalledSkinSummary>, Map<String, SkinDeliveryState>, String?>,
        refreshing: Boolean,
    ): HomeUiState {
        val skins = data.first
        val loads = data.second
        val download = data.third
        // A linked set keeps install order and drops duplicate ids.
        val ids = skins.mapTo(linkedSetOf()) { it.id }
        val keyboardSkinId = settings.keyboardSkinId.trim()

        // A selected tab missing from state.tabs falls back to the first tab's type, and with no
        // tabs at all to HomeTab2.Theme.
        val effectiveTab = selectedTab
            ?.takeIf { tab -> state.tabs.any { item -> item.type == tab } }
            ?: state.tabs.firstOrNull()?.type
            ?: HomeTab2.Theme

        // Selected skin can be either a dynamic local id or a built-in id; stale ids fall back to the default skin.
        val effectiveSelectedId = keyboardSkinId
            .takeIf { id -> id in ids || builtInSkins().any { it.id == id } }
            ?: "light-default"

        // Maps each remote theme id to the id of its installed copy; themes with no match are left
        // out.
        val installedRemoteSkinIds = state.themeSkins.themes
            .mapNotNull { skin ->
                SkinResolver.findInstalledSkinId(skin, skins)?.let { installedId ->
                    skin.id to installedId
                }
            }
            .toMap()

        // isThemeRefreshing stays true if either this call or reduce saw a refresh in progress.
        return state.copy(
            selectedTab = effectiveTab,
            isThemeRefreshing = refreshing || state.isThemeRefreshing,
            selectedKeyboardSkinId = effectiveSelectedId,
            installedSkinIds = ids,
            installedRemoteSkinIds = installedRemoteSkinIds,
            skinDeliveryStates = loads,
            pendingSkinTrialId = download,
        )
    }
}
