/*
 * Suspends while the owner's refresher refreshes.
 */
package app.keyboard.ui

internal suspend fun delayedRefresh(owner: AttemptPhase) {
    owner.refresher.refresh()
}
