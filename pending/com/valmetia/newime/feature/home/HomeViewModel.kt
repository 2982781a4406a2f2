package com.valmetia.newime.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.AppConfigRepository
import content.HomeTab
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
import app.remote.PhraseSyncManager
import app.remote.RemoteFlowHolder
import app.skin.download.ImeServiceBridge
import app.settings.backup.SettingsRepository
import settings.normalizeSkinId
import app.skin.SkinInstaller
import app.skin.SkinPackageStore

/**
 * Grouped combines keep each one within the five-flow combine overload.
 */
internal class HomeViewModel(
    private val repository: RemoteFlowHolder,
    private val phraseRepository: PhraseSyncManager,
    appContentRepository: AppConfigRepository,
    private val userSettingsRepository: SettingsRepository,
    private val authRepository: AuthRepository,
    private val imeServiceBridge: ImeServiceBridge,
    private val skinPackageInstaller: SkinInstaller,
    private val installedSkinRepository: SkinPackageStore,
    private val context: Context
) : ViewModel() {
    private val themeState = MutableStateFlow(HomeTab.Theme)

    private val messageState = MutableStateFlow<String?>(null)
    private val loadingState = MutableStateFlow(false)
    private val skinStatuses = MutableStateFlow<Map<String, SkinDeliveryState>>(emptyMap())
    private val pendingSkinId = MutableStateFlow<String?>(null)
    /**
     * Keyed by skin id. An entry is removed when its job ends or when a second tap cancels it.
     */
    private val downloadJobs = mutableMapOf<String, Job>()

    val uiState: StateFlow<HomeUiState> = combine(
        combine(
            repository.userData,
            phraseRepository.stateFlow,
            appContentRepository.dialectFlow.asStateFlow(),
            repository.userError,
            repository.userLoading
        ) { userData, phrases, dialect, userError, userLoading ->
            HomeStateReducer.fromRepository(userData, phrases, dialect, userError, userLoading)
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = HomeUiState()
        ).combine(authRepository.sessionState) { base, session ->
            base.copy(session = session)
        }.combine(messageState) { base, msg ->
            base.copy(message = msg)
        },
        themeState,
        userSettingsRepository.stateHolder,
        combine(
            installedSkinRepository.installedPackagesFlow,
            skinStatuses,
            pendingSkinId
        ) { packages, statuses, pending -> Triple(packages, statuses, pending) },
        loadingState
    ) { partial, tab, settings, deliveryState, isRemoteLoading ->
        HomeStateReducer.combineUiState(
            base = partial,
            selectedTab = tab,
            settings = settings,
            skinState = deliveryState,
            isRemoteLoading = isRemoteLoading
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = HomeUiState()
    )

    init {
        viewModelScope.launch {
            authRepository.hasVisited.collect { hasVisited ->
                userSettingsRepository.getUserSettings().fillMoreUserSetting = hasVisited
            }
        }
        viewModelScope.launch {
            userSettingsRepository.getUserSettings().addStartTimes()
        }
    }

    /**
     * FAILED is not a busy status, so a later tap on this skin can retry. The message is empty
     * when the exception carried none.
     */
    private fun markFailed(skinId: String, message: String) {
        skinStatuses.update { statuses ->
            statuses + (skinId to SkinDeliveryState(appliedAtMillis = DownloadStatus.FAILED))
        }
        messageState.value = message
    }

    fun applySkin(skinId: String, message: String) {
        // The preference write and the state-holder update happen together under the repository
        // lock, so other code locking on the repository never sees only one of them.
        synchronized(userSettingsRepository) {
            val normalizedId = normalizeSkinId(skinId)
            userSettingsRepository.preferences.edit()
                .putString("keyboard_skin_id", normalizedId)
                .apply()
            userSettingsRepository.mutableStateHolder.update { it.copy(keyboardSkinId = normalizedId) }
        }
        messageState.value = message
        pendingSkinId.value = skinId
    }

    fun onSkinSelected(skin: ThemeSkinConfig) {
        // A second tap on a skin in progress cancels its job
        if (isBusy(skin.id)) {
            downloadJobs.remove(skin.id)?.cancel()
            return
        }
        val installedSkinId = SkinResolver.findInstalledSkinId(
            skin,
            installedSkinRepository.installedPackagesFlow.value
        )
        // 0: apply, 1: apply the installed copy, 2: download, 3: nothing to download
        when (SkinResolver.resolveAction(skin, installedSkinId).ordinal) {
            0 -> applySkin(skin.id, "\u76ae\u80a4\u5df2\u542f\u7528")
            1 -> applySkin(requireNotNull(installedSkinId), "\u76ae\u80a4\u5df2\u542f\u7528")
            2 -> {
                if (isBusy(skin.id)) return
                // 0: allowed, 1: login required, 2: membership level too low
                when (authRepository.sessionState.value.checkAccess(skin.requiredMemberLevel).ordinal) {
                    0 -> {
                        // The job starts lazily so it is stored in downloadJobs before its body
                        // runs. If it started immediately and finished without suspending, its
                        // finally would run before the put and leave a stale entry.
                        val job = viewModelScope.launch(start = CoroutineStart.LAZY) {
                            try {
                                // DOWNLOADING is set inside the job, so isBusy turns true once the
                                // job begins.
                                skinStatuses.update {
                                    it + (skin.id to SkinDeliveryState(appliedAtMillis = DownloadStatus.DOWNLOADING))
                                }
                                val installedId = skinPackageInstaller.install(context, skin)
                                skinStatuses.update { it - skin.id }
                                applySkin(installedId, "\u76ae\u80a4\u5df2\u542f\u7528")
                            } catch (e: CancellationException) {
                                skinStatuses.update { it - skin.id }
                                throw e
                            } catch (e: Exception) {
                                markFailed(skin.id, e.message.orEmpty())
                            } finally {
                                downloadJobs.remove(skin.id)
                            }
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

    private fun isBusy(skinId: String): Boolean =
        skinStatuses.value[skinId]?.appliedAtMillis in setOf(DownloadStatus.DOWNLOADING, DownloadStatus.INSTALLING)
}
