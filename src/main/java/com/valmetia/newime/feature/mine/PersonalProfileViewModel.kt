/*
 * Runs the profile screen's nickname editing on top of ProfileStateHolder. The holder gets the
 * session flow, a provider of the current session, and the membership manager's fetch and update
 * functions. Edits rewrite the holder's state only while it holds a State, replacing it with a
 * State built from the changed content. A submit hands that content to the holder when canSubmit
 * allows.
 */
package com.valmetia.newime.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remote.AuthRepository
import feature.mine.ui.NicknameEditContent
import feature.mine.ui.ProfileStateHolder
import feature.mine.ui.State
import feature.mine.ui.toNickname
import reward.MembershipManager

class PersonalProfileViewModel(
    private val authRepository: AuthRepository,
    rewardRepository: MembershipManager
) : ViewModel() {
    private val profileState =
        ProfileStateHolder(
            scope = viewModelScope,
            sessions = authRepository.sessionState,
            currentUserProvider = { authRepository.sessionState.value },
            dataSource = rewardRepository::fetchUserProfile,
            updateNickname = rewardRepository::updateNickname,
        )
    val uiState = profileState.state

    fun refresh() {
        // When the session gives no toNickname value, nothing is loaded.
        authRepository.sessionState.value.toNickname()?.let { profileState.load(it, force = true) }
    }

    /**
     * The draft starts as the saved nickname and any notice is cleared. The call is ignored when
     * editing is not allowed or is already on.
     */
    fun startEditing() = edit { if (it.canEdit && !it.editing) it.copy(editing = true, draftNickname = it.nickname, notice = null) else it }

    /**
     * Blocked while submitting; the draft returns to the saved nickname.
     */
    fun cancelEditing() = edit { if (it.editing && !it.submitting) it.copy(editing = false, draftNickname = it.nickname) else it }

    /** Input is cut to 25 characters, one past the limit, so the length error still shows. */
    fun changeNickname(value: String) = edit { if (it.editing && !it.submitting) it.copy(draftNickname = value.take(25)) else it }

    fun submitNickname() {
        // Nothing happens unless the state is a State whose content passes canSubmit.
        val content = (uiState.value as? State)?.value ?: return
        if (content.canSubmit()) profileState.submit(content)
    }

    /** Changes the shown profile only; loading, guest and error states stay as they are. */
    private fun edit(change: (NicknameEditContent) -> NicknameEditContent) {
        val shown = profileState.mutableState.value as? State ?: return
        profileState.mutableState.value = State(change(shown.value))
    }
}
