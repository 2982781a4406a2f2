/*
 * Suspends until the controller emits an event that PlacementEventMatch accepts for this placement
 * and key, then runs the callback once.
 */
package app.ads

import kotlinx.coroutines.flow.first

internal class AdRequestTask(
    private val holder: AdController,
    private val placement: AdPlacement,
    private val key: String,
    private val callback: () -> Unit,
) {
    suspend fun run() {
        holder.events.first(PlacementEventMatch(placement, key))
        callback()
    }
}
