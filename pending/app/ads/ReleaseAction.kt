/*
 * With no placement, it resets and re-syncs, and publishes Active or Failed only if the manager
 * was pending. With a placement, it completes any active show with LoadBlocked3 and sends events
 * for a pending request or an undestroyed pending placement. It then marks the placement Idle and
 * tries a release.
 */
package app.ads

internal class ReleaseAction(
    private val placement: AdPlacement?,
    private val manager: AdManager
) {
    suspend operator fun invoke() {
        if (placement == null) {
            val wasReady = manager.pending
            manager.reset()
            val synced = manager.trySync()
            if (wasReady) manager.setInitState(if (synced) Active else Failed("release_failed"))
            return
        }

        manager.activeShows.remove(placement)?.completion?.complete(LoadBlocked3)
        manager.pendingRequests.remove(placement)?.let { manager.sendEvent(it.handle) }
        manager.pendingPlacements.remove(placement)
            ?.takeIf { !it.destroyed }
            ?.let { manager.sendEvent(it.handle) }
        manager.setPlacementState(placement, Idle)
        manager.tryRelease()
    }
}
