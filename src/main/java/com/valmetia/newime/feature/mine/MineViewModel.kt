/*
 * Combines the visible menu items from feature flags, the session, member page config, membership
 * assets and customer service config into one MineUiState, then adds the refresh flag and error on
 * top. Assets count only when a user is signed in and their uid equals the session's trimmed uid;
 * otherwise membership falls back to ClientSession.isAllowedAt. The first value is built
 * synchronously from the repositories' current values, so collectors see it before any flow emits.
 * refresh raises isLoading around a single EventCollector emit.
 */
package com.valmetia.newime.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.AppConfigRepository
import app.ui2.EventCollector
import app.remote.AccountType
import app.remote.AgreementRepository
import app.remote.AuthRepository
import app.remote.ClientSession
import feature.mine.ui.MineUiState
import feature.mine.ui.OrderFlowCollector
import reward.MembershipManager
import reward.RewardAssets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MineViewModel(
    repository: AppConfigRepository,
    internal val authRepository: AuthRepository,
    private val remoteRepository: AgreementRepository,
    internal val rewardRepository: MembershipManager
) : ViewModel() {
    /**
     * Set only by refresh in this class and merged into uiState as isRefreshing.
     */
    val isLoading = MutableStateFlow(false)
    val userState = MutableStateFlow<RewardAssets?>(null)
    val errorMessage = MutableStateFlow<String?>(null)

    init {
        // The membership is loaded again whenever the signed-in account changes.
        viewModelScope.launch {
            OrderFlowCollector(this@MineViewModel).collect()
        }
    }

    fun refresh() {
        viewModelScope.launch {
            isLoading.value = true
            try {
                EventCollector(this@MineViewModel, 2).emit(Unit)
            } finally {
                isLoading.value = false
            }
        }
    }

    val uiState =
        combine(
            combine(
                repository
                    .observeFeatureFlags()
                    .map(AppConfigRepository::visibleMenuItems),
                authRepository.sessionState,
                repository.observeMemberPage(),
                rewardRepository.memberships,
                repository.observeCustomerService(),
            ) { pages, session, memberPage, assets, customerService ->
                val ownAssets = assets?.takeIf { session.loginType != AccountType.NONE && it.userUid == session.userUid.trim() }
                // The benefit count comes from the member page, and the fifth and sixth arguments
                // are fixed at false and null.
                MineUiState(
                    pages,
                    session,
                    memberPage.benefits.size,
                    ownAssets?.vip ?: ClientSession.isAllowedAt(session),
                    false,
                    null,
                    customerService.support.customerPageHours,
                    ownAssets != null
                )
            },
            isLoading,
            errorMessage,
        ) { state, loading, error -> state.copy(isRefreshing = loading, refreshError = error) }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5_000),
                run {
                    // The initial value uses a benefit count of 0 and empty service hours until
                    // the config flows emit.
                    val entries = AppConfigRepository.visibleMenuItems(repository.getMergedConfig())
                    val session = authRepository.sessionState.value
                    val assets = rewardRepository.memberships.value
                    // Assets only count when they belong to the signed-in account.
                    val ownAssets =
                        if (assets != null &&
                            session.loginType != AccountType.NONE &&
                            assets.userUid == session.userUid.trim()
                        ) {
                            assets
                        } else {
                            null
                        }
                    // Positional arguments. Without own assets, membership falls back to the
                    // session's own VIP check, and the last argument is false.
                    MineUiState(
                        entries,
                        session,
                        0,
                        if (ownAssets != null) ownAssets.vip else ClientSession.isAllowedAt(session),
                        false,
                        null,
                        "",
                        ownAssets != null
                    )
                }
            )
}
