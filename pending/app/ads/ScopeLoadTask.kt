/*
 * Suspends until PlacementCheck accepts a controller state for the placement, then returns that
 * state.
 */
package app.ads

import kotlinx.coroutines.flow.first

internal class ScopeLoadTask(
    private val holder: AdController,
    private val placement: AdPlacement,
) {
    suspend operator fun invoke(): Any? =
        holder.stateFlow.first(PlacementCheck(placement))
}
