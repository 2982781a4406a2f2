package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel
import app.remote.AuthSuccess
import app.remote.ErrorResult
import kotlinx.coroutines.flow.update

class LogoutEffect(private val viewModel: MinePageViewModel) {
    suspend fun run() {
        // Submitting is set and the old message cleared before the call. Both branches reset it,
        // and remoteRepository is cleared only on success.
        viewModel.messageState.update { it.copy(submitting = true, text = null) }
        when (val result = viewModel.authRepository.logout()) {
            is AuthSuccess -> { viewModel.remoteRepository.reset(); viewModel.messageState.update { it.copy(submitting = false, text = "已退出登录") } }
            is ErrorResult -> { viewModel.messageState.update { it.copy(submitting = false, text = result.message) } }
        }
    }
}
