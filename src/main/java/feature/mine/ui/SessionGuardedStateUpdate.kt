package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlinx.coroutines.flow.update

/**
 * The callback runs first, so request flags are cleared only after it returns, and only for a
 * still-pending session.
 */
internal suspend fun sessionGuardedStateUpdate(callback: suspend () -> Unit, viewModel: MinePageViewModel, sessionId: Long) {
    callback()
    if (!viewModel.isPendingRequest(sessionId)) return

    // Checked again inside the update so a newer request is not cleared
    viewModel.loginState.update {
        if (viewModel.isPendingRequest(sessionId)) {
            it.copy(
                oneClickRequestActive = false,
                oneClickConfigurationGeneration = null
            )
        } else {
            it
        }
    }
}
