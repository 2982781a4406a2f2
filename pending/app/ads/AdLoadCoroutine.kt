package app.ads

/**
 * Returns a decision without starting any work when the request is blocked, already pending, or
 * already loading.
 */
private suspend fun AdRepository.AdLoadCoroutine(
    request: AdRequestContext,
    config: AdPlacementConfig,
    callback: AdLoadCallback,
): AdLoadDecisionAction {
    val blocked = validateShow(config, request)
    if (blocked != null) return StrokeHolder(ShowBlocked(blocked))

    // Throws if the placement has no entry in placementConfigs. A desired id is used as given;
    // only the configured id is trimmed.
    val placementConfig = requireNotNull(this.config.placementConfigs[config.id])
    val placementId = request.desiredPlacementId ?: placementConfig.placementId.trim()
    val existingPending = pendingRequests[config]
    // A pending request for the same placement id is kept. A different id replaces it: its ad
    // event is sent and the state is reset.
    if (existingPending != null) {
        if (existingPending.placementId == placementId) return StrokeHolder(AlreadyLoaded)
        pendingRequests.remove(config)
        sendEvent(existingPending.ad)
        setPlacementState(config, ProviderResult)
    }

    val activeLoad = activeShows[config]
    if (activeLoad != null) {
        // A matching active load is joined, not restarted.
        return if (activeLoad.pending.placementId == placementId) {
            WaitRequest(activeLoad.result)
        } else {
            StrokeHolder(AlreadyLoading)
        }
    }

    val pending = PangleAdLoadRequest(
        placementId = placementId,
        callback = callback,
        config = config,
        timeoutMs = placementConfig.timeoutSeconds.toLong() * 1_000L,
        lifecycleVersion = version,
        requestId = requestCounter.incrementAndGet(),
    )
    val inFlight = InFlightLoad(pending = pending, result = G3.p_2())
    activeShows[config] = inFlight
    setPlacementState(config, Loading)
    emitEvent(AttemptState.AD_LOAD_START, request, config, placementConfig)
    return Load(inFlight)
}
