package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel
import app.remote.AuthSuccess
import app.remote.ErrorResult
import kotlinx.coroutines.flow.update

class LogoutEffect(private val viewModel: MinePageViewModel) {
    suspend fun run() {
        // Loading is set and the old message cleared before the call. Both branches reset loading,
        // and remoteRepository is cleared only on success.
        viewModel.messageState.update { it.copy(loading = true, message = null) }
        when (val result = viewModel.authRepository.tryAutoLogin()) {
            is AuthSuccess -> { viewModel.remoteRepository.clear(); viewModel.messageState.update { it.copy(loading = false, message = "已退出登录") } }
            is ErrorResult -> { viewModel.messageState.update { it.copy(loading = false, message = result.message) } }
        }
    }
}
