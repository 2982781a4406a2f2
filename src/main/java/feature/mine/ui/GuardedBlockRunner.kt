package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel

internal suspend fun guardedBlockRunner(callback: suspend () -> Unit, block: suspend (suspend () -> Unit) -> Unit, viewModel: MinePageViewModel, sessionId: Long) {
    // The block decides when, and whether, the session-guarded callback runs.
    block {
        sessionGuardedStateUpdate(callback, viewModel, sessionId)
    }
}
