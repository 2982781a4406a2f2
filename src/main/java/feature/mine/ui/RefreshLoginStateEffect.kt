/*
 * Logs in with the form's phone and code and settles the outcome for one request id.
 */
package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel
import app.remote.AuthSuccess
import app.remote.ClientSession
import app.remote.ErrorResult
import kotlinx.coroutines.flow.update

class RefreshLoginStateEffect(private val viewModel: MinePageViewModel, private val login: LoginUiState, private val requestId: Long) {
    suspend fun run() {
        val result = viewModel.authRepository.loginWithCredentials(login.phone, login.code)
        // A user session goes to handleLoginSuccess; a non-user session or an error clears
        // loginSubmitting, sets a message and releases the id only while that request is still
        // pending, so a request no longer pending changes nothing here.
        when (result) {
            is AuthSuccess -> { val session = result.value as ClientSession; if (session.isUser) { viewModel.handleLoginSuccess(session, requestId) } else if (viewModel.isPendingRequest(requestId)) { viewModel.loginState.update { it.copy(loginSubmitting = false) }; viewModel.messageState.update { it.copy(text = "登录状态无效，请重试") }; viewModel.releaseRequest(requestId) } }
            is ErrorResult -> { if (viewModel.isPendingRequest(requestId)) { viewModel.loginState.update { it.copy(loginSubmitting = false) }; viewModel.messageState.update { it.copy(text = result.message) }; viewModel.releaseRequest(requestId) } }
        }
    }
}
