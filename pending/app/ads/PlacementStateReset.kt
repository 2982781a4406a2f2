/*
 * The steps run in a fixed order: active shows, then requests, then placement loads, then the
 * published state, then the release decision. This order means the rebuilt state reflects only
 * what survived the reset.
 */
package app.ads

import app.ime.util2.isRewardOrFullScreen

/**
 * Resets placement request state. Active shows are completed and dropped; a pending splash launch
 * request is kept and holds back the release.
 */
suspend fun AdManager.placementStateReset() {
    activeShows.values.forEach { it.completion.complete(AdActionResult.AlreadyLoading) }
    activeShows.clear()
    // Iterates over a copy so that entries can be removed from the map inside the loop.
    pendingRequests.entries.toList().forEach { (placement, handle) ->
        if (placement != AdPlacement.SPLASH_APP_LAUNCH) {
            pendingRequests.remove(placement)
            sendEvent(handle.event)
        }
    }
    // Reward and full-screen loads stay. Other loads are removed, and their event is sent only the
    // first time they are marked destroyed.
    pendingPlacements.entries.toList().forEach { (placement, handle) ->
        if (!placement.isRewardOrFullScreen()) {
            pendingPlacements.remove(placement)
            if (!handle.destroyed) {
                handle.destroyed = true
                sendEvent(handle.event)
            }
        }
    }
    val current = state.value
    state.value =
        current.copy(
            placements =
                AdPlacement.values().associateWith { placement ->
                    when {
                        (pendingPlacements[placement]?.closed == false) -> Loading
                        // Only the kept splash request can remain here, so splash reports Ready
                        // unless its load is still open.
                        pendingRequests.containsKey(placement) -> Ready
                        else -> Idle
                    }
                }
        )
    // A surviving splash request clears pending and skips release. Otherwise pending is set and a
    // release is tried.
    if (pendingRequests.containsKey(AdPlacement.SPLASH_APP_LAUNCH)) {
        pending = false
    } else {
        pending = true
        tryRelease()
    }
}
