package app.ui3

import app.nordevex.Settings2
import kotlinx.coroutines.flow.first

internal class StartupJob {
    suspend fun run(): Settings2.NordeVexState {
        // Suspends until the first state where NordeVexTerminalCheck's condition holds, then
        // returns that state.
        return NordeVexManager.publicState.first { state ->
            state.errorMessage != null || (state.parametersLoaded && state.sdkReady)
        }
    }
}
