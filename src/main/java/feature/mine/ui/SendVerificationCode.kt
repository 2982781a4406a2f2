/*
 * Requests a verification code for the login phone and records the outcome in login and message
 * state. On success it sets a deadline 60 seconds ahead and starts a countdown job that keeps
 * cooldownSeconds current; on failure it clears any cooldown and shows the returned message.
 */
package feature.mine.ui

import androidx.lifecycle.viewModelScope
import app.remote.AuthSuccess
import app.remote.ErrorResult
import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal suspend fun sendVerificationCode(viewModel: MinePageViewModel, profileState: LoginUiState) {
    when (val result = viewModel.authRepository.validateCredentials(profileState.phone)) {
        is AuthSuccess -> {
            // The first cooldown computes as (60000 + 999) / 1000 = 60 seconds.
            val deadline = System.currentTimeMillis() + 60_000L
            viewModel.loginState.update {
                it.copy(
                    smsSending = false,
                    smsCooldownDeadlineMillis = deadline,
                    cooldownSeconds = (((deadline - System.currentTimeMillis()).coerceAtLeast(0L) + 999L) / 1000L)
                        .toInt()
                )
            }
            viewModel.messageState.update { it.copy(text = "验证码已发送") }
            // An earlier countdown is cancelled so it stops overwriting the new cooldown.
            viewModel.smsJob?.cancel()
            viewModel.smsJob = viewModel.viewModelScope.launch {
              countdownTimer(deadline, viewModel)
            }
        }
        is ErrorResult -> {
            viewModel.loginState.update { it.copy(smsSending = false, smsCooldownDeadlineMillis = 0L, cooldownSeconds = 0) }
            viewModel.messageState.update { it.copy(text = result.message) }
        }
    }
}
