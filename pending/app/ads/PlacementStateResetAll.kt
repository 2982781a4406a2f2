/*
 * Completes active shows, sends and drops every pending request, and destroys non-reward,
 * non-full-screen loads. It then republishes the placement states and always attempts a release.
 */
package app.ads

import app.ime.util2.isRewardOrFullScreen

suspend fun AdManager.placementStateResetAll() {
    activeShows.values.forEach { it.completion.complete(AdActionResult.AlreadyLoading) }
    activeShows.clear()
    pendingRequests.values.forEach { sendEvent(it.event) }
    pendingRequests.clear()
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
    // With no requests left, a placement is Loading while its kept load is open, and Idle
    // otherwise.
    state.value = current.copy(placements = AdPlacement.values().associateWith { placement -> when {
        pendingPlacements[placement]?.closed==false -> Loading
        else -> Idle
    } })
    pending = true
    tryRelease()
}
