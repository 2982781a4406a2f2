/*
 * Suspends until the splash is launched, then until it has checked in, and returns that state.
 */
package app.ads

import kotlinx.coroutines.flow.first

internal class ReadyWaiter(private val host: AdController) {
    suspend fun run(): Any {
        val stateFlow = host.readonlyState
        stateFlow.first { it.splashState.isLaunched }
        return stateFlow.first { it.splashState.hasCheckedInLaunch }
    }
}
