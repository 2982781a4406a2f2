package com.valmetia.newime.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.AppConfigRepository
import app.remote.AccountType
import app.remote.AgreementRepository
import app.remote.AuthRepository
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

/**
 * State for the mine entry page: visible entries, session, membership and loading flags.
 */
class MineViewModel(
    repository: AppConfigRepository,
    private val authRepository: AuthRepository,
    private val remoteRepository: AgreementRepository,
    private val rewardRepository: MembershipManager
) : ViewModel() {
    /**
     * Both are public mutable flows, and any holder can write to them.
     */
    val isLoading = MutableStateFlow(false)
    val userState = MutableStateFlow<RewardAssets?>(null)

    init {
        viewModelScope.launch {
            OrderFlowCollector()
        }
    }

    /**
     * The initial value is built synchronously from the current repository values, so the first
     * frame already shows real entries and membership.
     */
    val uiState =
        combine(
            combine(
                repository
                    .observeFeatureFlags()
                    .map(ProfileActionResolver::visibleEntries),
                authRepository.sessionState,
                repository.observeMemberPage(),
                rewardRepository.membershipFlow,
                repository.observeCustomerService(),
            ) { pages, session, memberPage, assets, customerService ->
                MineUiState(
                    actions = pages,
                    account = session,
                    member = ProfileActionResolver.resolveMembership(session, assets, memberPage),
                    serviceOpen = ProfileActionResolver.hasConfig(customerService)
                )
            },
            isLoading,
            userState,
        ) { state, loading, user -> state.copy(loading = loading, user = user) }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5_000),
                run {
                    val entries = AppConfigRepository.filterByVisibility(repository.getMergedConfig())
                    val session = authRepository.currentSession()
                    val assets = rewardRepository.membershipFlow.value
                    // Assets only count when they belong to the signed-in account.
                    val ownAssets =
                        if (assets != null &&
                            session.accountType != AccountType.NONE &&
                            assets.userUid == session.userUid.trim()
                        ) {
                            assets
                        } else {
                            null
                        }
                    // Positional arguments. Without own assets, membership falls back to
                    // session.memberStatus(), and the last argument is false.
                    MineUiState(
                        entries,
                        session,
                        0,
                        if (ownAssets != null) ownAssets.memberStatus else session.memberStatus(),
                        false,
                        null,
                        "",
                        ownAssets != null
                    )
                }
            )
}
