/*
 * Applies a new AdConfig only when it differs from the current one. It stores the config, resets
 * the manager, re-syncs unless the old setup can be reused, and publishes an SDK state chosen from
 * the previous state, lastError and the app id.
 */
package app.ads

import app.config2.AdConfig
import app.ime.util2.validateAppId

internal class SyncConfigAction(
    private val config: AdConfig,
    private val manager: AdManager,
) {
    suspend operator fun invoke() {
        if (config == manager.config) return
        val previousState = manager.readonlyState.value.sdkState
        val wasReady = previousState == Active
        val sdkNeverAttempted = manager.pendingRequests.isEmpty() &&
            manager.activeShows.isEmpty() &&
            manager.pendingPlacements.isEmpty()
        // Reuse needs an Active SDK with no requests, shows or pending placements. In that case
        // short-circuiting skips trySync and released is true.
        val configReused = wasReady && sdkNeverAttempted
        manager.config = config
        manager.reset()
        val released = configReused || manager.trySync()
        val current = config.appId.trim()
        val restartAppId = manager.lastError
        val event = when {
            // For example, a lastError of "a" with appId " b " publishes RestartRequired("a", "b")
            // and returns early.
            restartAppId != null && restartAppId != current -> {
                manager.setInitState(RestartRequired(restartAppId, current))
                return
            }
            !released -> Failed("release_failed")
            validateAppId(config) != null -> Active
            // Otherwise the previous SDK state is published again.
            previousState != ListClickCallback || !manager.personalizationState.value.isInSync -> previousState
            else -> ListClickCallback
        }
        manager.setInitState(event)
    }
}
