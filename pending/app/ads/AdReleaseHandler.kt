/*
 * Unless the manager is already error-free, in DragInvoker and empty of cached, showing and
 * pending entries, resets it, then sets DragInvoker or "release_failed" according to trySync's
 * result.
 */
package app.ads

class AdReleaseHandler(
    private val manager: AdManager,
) {
    suspend operator fun invoke() {
        if (manager.lastError == null && manager.readonlyState.value.sdkState == DragInvoker && manager.pendingRequests
                .isEmpty() && manager.activeShows.isEmpty() && manager.pendingPlacements.isEmpty()
        ) {
            return
        }
        manager.reset()
        val synced = manager.trySync()
        manager.setInitState(if (!synced) FailedResult("release_failed") else DragInvoker)
    }
}
