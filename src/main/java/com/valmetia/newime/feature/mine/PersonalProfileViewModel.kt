package com.valmetia.newime.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remote.AuthRepository
import feature.mine.ui.ProfileStateHolder
import reward.MembershipManager

class PersonalProfileViewModel(
    authRepository: AuthRepository,
    rewardRepository: MembershipManager
) : ViewModel() {
    /**
     * The holder runs in viewModelScope, so its work is cancelled when this view model is cleared.
     */
    private val profileState =
        ProfileStateHolder(
            scope = viewModelScope,
            sessionState = authRepository.sessionState,
            localUserResolver = authRepository::currentSession,
            userProfileLoader = rewardRepository::userProfile,
            nicknameUpdater = rewardRepository::updateNickname,
        )
    val uiState = profileState.uiState
}
