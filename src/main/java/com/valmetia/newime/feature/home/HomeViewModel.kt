/*
 * Builds the home screen's single HomeUiState by merging remote home content, synced phrase
 * groups, the auth session, the action message, the selected tab, settings, installed skins,
 * per-skin download status and the refresh flag through HomeStateReducer. Skin taps go through
 * onSkinSelected. It either applies a skin straight to the settings store or starts a download
 * job. That job is tracked in downloadJobs, and its progress lives in skinStatuses. Fields marked
 * internal can be read and changed by other code in the module.
 */
package com.valmetia.newime.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.AppConfigRepository
import app.config2.HomeTab2
import app.config2.ThemeSkinConfig
import app.home.state.DownloadStatus
import app.home.state.HomeStateReducer
import app.home.state.HomeUiState
import app.home.state.SkinDeliveryState
import app.home.state.SkinResolver
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.remote.AuthRepository
import app.remote.ClientSession
import app.remote.ErrorResult2
import app.remote.LoadedState
import app.remote.LoadingState
import app.remote.PhraseSyncManager
import app.home.state.VisibleStateCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.remote.RemoteFlowHolder
import app.remote.RemoteHomeContent
import app.remote.VipAccessResult
import app.skin.download.ImeServiceBridge
import app.settings.backup.SettingsRepository
import app.settings.backup.SettingsBackupCodec.normalizeSkinId
import app.config2.PhraseGroupConfig
import app.home.state.runSkinDownload
import app.skin.SkinInstaller
import app.skin.SkinPackageStore

class HomeViewModel internal constructor(
    internal val repository: RemoteFlowHolder,
    internal val phraseRepository: PhraseSyncManager,
    appContentRepository: AppConfigRepository,
    private val userSettingsRepository: SettingsRepository,
    private val authRepository: AuthRepository,
    internal val imeServiceBridge: ImeServiceBridge,
    internal val skinPackageInstaller: SkinInstaller,
    private val installedSkinRepository: SkinPackageStore,
    internal val context: Context
) : ViewModel() {
    /**
     * Selected home tab; it starts on the theme tab.
     */
    private val themeState = MutableStateFlow<HomeTab2?>(HomeTab2.Theme)

    internal val messageState = MutableStateFlow<String?>(null)
    private val loadingState = MutableStateFlow(false)
    internal val skinStatuses = MutableStateFlow<Map<String, SkinDeliveryState>>(emptyMap())
    private val pendingSkinId = MutableStateFlow<String?>(null)
    /**
     * Running download jobs keyed by skin id, so a second tap on the same skin can find and cancel
     * its job.
     */
    internal val downloadJobs = mutableMapOf<String, Job>()

    /**
     * Eagerly keeps the content and phrase pipeline running for the ViewModel's whole life.
     * WhileSubscribed(5_000) keeps the outer combination running for 5 s after the last collector
     * leaves. The three skin flows are packed into a Triple so the outer combine takes five flows.
     */
    val uiState: StateFlow<HomeUiState> = combine(
        combine(
            repository.userData,
            repository.userError,
            repository.userLoading,
            phraseRepository.stateFlow,
        ) { userData, userError, userLoading, synced ->
            // The synced phrase groups, until they arrive those of the home content (sharing its load status).
            val content = when {
                // Data wins over error, so a failed reload after a successful load still shows the
                // old content.
                userData != null -> LoadedState(userData)
                userError != null -> ErrorResult2(userError.toString())
                else -> LoadingState
            }
            // A synced value that is not a list falls back to the groups inside userData. Elements
            // that are not PhraseGroupConfig are dropped either way.
            val phrases = ((synced as? List<*>) ?: (userData as? RemoteHomeContent)?.phraseGroups.orEmpty()).filterIsInstance<PhraseGroupConfig>()
            // The refresh flag is only set while reloading over existing data, so a first load
            // shows as LoadingState. An error is passed as a message only when data exists;
            // without data it is already the ErrorResult2 content.
            HomeStateReducer.reduce(content, content, phrases, userLoading == true && userData != null, userError?.takeIf { userData != null }?.toString())
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = HomeUiState()
        ).combine(authRepository.sessionState) { base, session ->
            base.copy(session = session)
        }.combine(messageState) { base, msg ->
            base.copy(actionMessage = msg)
        },
        themeState,
        userSettingsRepository.settings,
        combine(
            installedSkinRepository.installedPackages,
            skinStatuses,
            pendingSkinId
        ) { packages, statuses, pending -> Triple(packages, statuses, pending) },
        loadingState
    ) { partial, tab, settings, deliveryState, isRemoteLoading ->
        HomeStateReducer.reduceSettings(
            state = partial,
            selectedTab = tab,
            settings = settings,
            data = deliveryState,
            refreshing = isRemoteLoading
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = HomeUiState()
    )

    init {
        // Each account's common phrases are synced once the home page is open (StartupCollector's job; its flow
        // helpers wait in pending/).
        viewModelScope.launch {
            // Only a change of user uid restarts collection; collectLatest cancels the previous
            // account's collector before starting the next.
            authRepository.sessionState.map { it.userUid }.distinctUntilChanged().collectLatest { VisibleStateCollector(this@HomeViewModel).collect() }
        }
    }

    fun selectTab(tab: HomeTab2) {
        themeState.value = tab
    }

    fun refresh() {
        // Unlike refreshThemeSkins, this does not touch loadingState, so no pull-to-refresh
        // progress is shown.
        repository.userRefreshLoader.load(force = true)
    }

    /** Pull to refresh on the skin tab: reloads the home content and shows progress until it ends. */
    fun refreshThemeSkins() {
        loadingState.value = true
        viewModelScope.launch {
            try {
                // Joining keeps the flag set until the reload job ends; finally clears it even
                // when the job fails or this coroutine is cancelled.
                repository.userRefreshLoader.load(force = true).join()
            } finally {
                loadingState.value = false
            }
        }
    }

    fun clearActionMessage() {
        messageState.value = null
    }

    fun clearPendingSkinTrialId() {
        pendingSkinId.value = null
    }

    internal fun markFailed(skinId: String, message: String) {
        // Replacing the status with FAILED ends isBusy for this skin, so a later tap can try
        // again.
        skinStatuses.update { statuses ->
            statuses + (skinId to SkinDeliveryState(DownloadStatus.FAILED))
        }
        messageState.value = message
    }

    fun applySkin(skinId: String, message: String) {
        // The lock keeps the stored preference and the in-memory settings updated as one pair when
        // two calls race.
        synchronized(userSettingsRepository) {
            val normalizedId = normalizeSkinId(skinId)
            userSettingsRepository.preferences.edit()
                .putString("keyboard_skin_id", normalizedId)
                .apply()
            userSettingsRepository.mutableSettings.update { it.copy(keyboardSkinId = normalizedId) }
        }
        messageState.value = message
        // The pending id keeps the raw id, while the settings get the normalized one;
        // clearPendingSkinTrialId resets it.
        pendingSkinId.value = skinId
    }

    fun onSkinSelected(skin: ThemeSkinConfig) {
        // A second tap on a skin in progress cancels its job
        if (isBusy(skin.id)) {
            // The removed job is cancelled; a skin whose download never started has no map entry.
            downloadJobs.remove(skin.id)?.cancel()
            return
        }
        // Uses the current snapshot of installed packages, not a later update.
        val installedSkinId = SkinResolver.findInstalledSkinId(
            skin,
            installedSkinRepository.installedPackages.value
        )
        // 0: apply, 1: apply the installed copy, 2: download, 3: nothing to download
        when (SkinResolver.resolveSkinSource(skin, installedSkinId).ordinal) {
            0 -> applySkin(skin.id, "\u76ae\u80a4\u5df2\u542f\u7528")
            1 -> applySkin(requireNotNull(installedSkinId), "\u76ae\u80a4\u5df2\u542f\u7528")
            2 -> {
                if (isBusy(skin.id)) return
                // 0: allowed, 1: login required, 2: membership level too low
                val session = authRepository.sessionState.value
                // Guests get 1 before checkAccess is consulted; a signed-in user gets 0 only on
                // Granted.
                when (if (!session.isUser) 1 else if (ClientSession.checkAccess(session, skin.vipLevel) == VipAccessResult.Granted) 0 else 2) {
                    0 -> {
                        // viewModelScope runs on Main.immediate, so a normal launch could run the
                        // body before the map entry exists. Starting lazily puts the job in
                        // downloadJobs first.
                        val job = viewModelScope.launch(start = CoroutineStart.LAZY) {
                            runSkinDownload(skin)
                        }
                        downloadJobs[skin.id] = job
                        job.start()
                    }
                    1 -> messageState.value = "\u8bf7\u5148\u767b\u5f55\u540e\u4e0b\u8f7d\u8be5\u76ae\u80a4"
                    2 -> messageState.value = "\u5f53\u524d\u4f1a\u5458\u7b49\u7ea7\u4e0d\u8db3"
                }
            }
            3 -> messageState.value = "\u8be5\u76ae\u80a4\u6682\u65e0\u53ef\u4e0b\u8f7d\u8d44\u6e90"
        }
    }

    /**
     * Only DOWNLOADING and INSTALLING count as busy; a missing or FAILED status means the skin is
     * idle.
     */
    private fun isBusy(skinId: String): Boolean =
        skinStatuses.value[skinId]?.stage in setOf(DownloadStatus.DOWNLOADING, DownloadStatus.INSTALLING)
}
