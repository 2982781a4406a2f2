package app.ads

/**
 * Completes and drops active shows and pending requests. Placement loads are left as they are.
 */
suspend fun AdManager.placementStateClear() {
    activeShows.values.forEach { it.completion.complete(AdActionResult.AlreadyLoading) }
    activeShows.clear()
    pendingRequests.values.forEach { sendEvent(it.event) }
    pendingRequests.clear()
    val current = state.value
    // Placements with an open load stay Loading; all others become Idle once requests are cleared.
    state.value = current.copy(placements = AdPlacement.values().associateWith { placement -> when {
        pendingPlacements[placement]?.closed==false -> Loading
        else -> Idle
    } })
}
