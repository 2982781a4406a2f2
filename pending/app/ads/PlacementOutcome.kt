package app.ads

import kotlinx.coroutines.CoroutineScope

/** Coroutine block that runs [awaitPlacementOutcome] for the given placement and key. */
internal fun placementOutcomeBlock(
    events: I3.i_2,
    placement: AdPlacement,
    key: String
): suspend CoroutineScope.() -> Any? = {
    awaitPlacementOutcome(events, placement, key)
}
