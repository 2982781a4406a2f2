/*
 * Decides, against the manager's shared maps, what a load request for one placement should do. A
 * blocked show returns at once. A pending request for the same placement id counts as already
 * loaded, and an in-flight load is either joined or refused. Otherwise a new load is registered in
 * activeShows, and the placement is marked Loading.
 */
package app.ads

import kotlinx.coroutines.CompletableDeferred

internal class AdLoadCoroutine(
    private val manager: AdManager,
    private val placement: AdPlacement,
    private val context: AdRequestContext,
    private val target: AdClientTarget,
) {
    operator fun invoke(): LoadAction = with(manager) {
    val request = context
    val config = placement
    val blocked = validateShow(config, request)
    if (blocked != null) return Return(ShowBlocked(blocked))

    // Throws IllegalArgumentException if the placement key is missing from the config.
    val placementConfig = requireNotNull(manager.config.placements[config.key])
    val placementId = request.placementIdOverride ?: placementConfig.placementId.trim()
    val existingPending = pendingRequests[config]
    // A pending request with a different placement id is discarded, its handle released and the
    // placement reset to Idle before loading anew.
    if (existingPending != null) {
        if (existingPending.placementId == placementId) return Return(AlreadyLoaded)
        pendingRequests.remove(config)
        api.releaseHandle(existingPending.handle)
        setPlacementState(config, Idle)
    }

    val activeLoad = activeShows[config]
    if (activeLoad != null) {
        // Callers asking for the same id share the running load's completion instead of starting a
        // second load.
        return if (activeLoad.request.placementId == placementId) {
            WaitRequest(activeLoad.completion)
        } else {
            Return(AlreadyLoading)
        }
    }

    val pending = PangleAdLoadRequest(
        target = target,
        placement = config,
        placementId = placementId,
        timeoutMillis = placementConfig.timeoutSeconds.toLong() * 1_000L,
        generation = version,
        requestId = requestCounter.incrementAndGet(),
    )
    val inFlight = InFlightLoad(pending, CompletableDeferred())
    // Registering before the state change lets a later call find this load when it checks
    // activeShows.
    activeShows[config] = inFlight
    setPlacementState(config, Loading)
    emitEvent(AdEvent3.AD_LOAD_START, request, config, placementConfig)
    return Load(inFlight)
    }
}
