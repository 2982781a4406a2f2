package feature.mine.ui

import app.remote.AccountType
import app.remote.AuthSuccess
import app.remote.ClientSession
import app.remote.ErrorResult
import com.valmetia.newime.feature.mine.MinePageViewModel

internal suspend fun loginResultHandler(viewModel: MinePageViewModel, phone: String, code: String, userId: Long, callback: suspend (suspend () -> Unit) -> Boolean) {
    // The callback is wrapped so request flags are cleared only while this session is still
    // pending. Its answer is the commit's: a configuration that went stale saved nothing, and the
    // login ends as an error.
    when (val result = viewModel.authRepository.oneTapLogin(phone, code) { save ->
        guardedBlockRunner(save, callback, viewModel, userId)
    }) {
        is AuthSuccess -> {
            // A successful result whose session is not a user session is handled like an error.
            if ((result.value as ClientSession).loginType != AccountType.USER) {
                return viewModel.submitRequest(userId)
            }
            viewModel.handleLoginSuccess(result.value as ClientSession, userId)
        }
        is ErrorResult -> {
            viewModel.submitRequest(userId)
        }
    }
}
