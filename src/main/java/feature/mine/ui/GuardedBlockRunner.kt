package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel

internal suspend fun guardedBlockRunner(callback: suspend () -> Unit, block: suspend (suspend () -> Unit) -> Boolean, viewModel: MinePageViewModel, sessionId: Long): Boolean {
    // The block decides when, and whether, the session-guarded callback runs, and answers whether it ran.
    return block {
        sessionGuardedStateUpdate(callback, viewModel, sessionId)
    }
}
