package com.valmetia.newime.feature.mine.ui

import app.remote.AuthSuccess
import app.remote.ClientSession
import app.remote.ErrorResult
import com.valmetia.newime.feature.mine.MinePageViewModel
import feature.mine.ui.LoginUiState
import kotlinx.coroutines.flow.update

/**
 * Logs in with the phone and the code the server sent. Only the request that is still pending may
 * commit the session or report the server's refusal.
 */
internal suspend fun MinePageViewModel.SmsCodeLogin(login: LoginUiState, requestId: Long) {
    when (val result = authRepository.loginWithCredentials(login.phone, login.code)) {
        is AuthSuccess -> handleLoginSuccess(result.value as ClientSession, requestId)
        is ErrorResult -> if (isPendingRequest(requestId)) {
            releaseRequest(requestId)
            stopLoading()
            messageState.update { it.copy(text = result.message) }
        }
    }
}
