package feature.mine.ui

import app.remote.AuthSuccess
import app.remote.ErrorResult
import com.valmetia.newime.feature.mine.MinePageViewModel

internal suspend fun loginResultHandler(viewModel: MinePageViewModel, phone: String, code: String, userId: Long, callback: suspend (suspend () -> Unit) -> Unit) {
    // The callback is wrapped so request flags are cleared only while this session is still
    // pending.
    when (val result = viewModel.authRepository.oneTapLogin(accessToken = phone, expectedPhone = code) {
        guardedBlockRunner(it, callback, viewModel, userId)
    }) {
        is AuthSuccess -> {
            // A successful result whose session is not a user session is handled like an error.
            if (!result.session.isUser()) {
                return viewModel.submitRequest(userId)
            }
            viewModel.performLogin(result.session, userId)
        }
        is ErrorResult -> {
            viewModel.submitRequest(userId)
        }
    }
}
