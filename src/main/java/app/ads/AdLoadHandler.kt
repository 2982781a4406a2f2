/*
 * Applies one SDK load result to the ad manager's state for a single placement. The result counts
 * only if it belongs to the placement's current active-show request and the manager's current
 * version. Otherwise any loaded handle goes to sendEvent, and the caller gets Stale or the outcome
 * already recorded. For a current result, the active-show entry is removed first. Timeout,
 * template mismatch, success or failure then each set the placement state and emit events. Each
 * also completes the request's completion with the same outcome it returns.
 */
package app.ads

import app.ime.util2.trimToMaxLength
import app.config2.AdType

internal class AdLoadHandler(
    private val manager: AdManager,
    private val request: InFlightLoad,
    private val result: SdkLoadResult,
    private val placement: AdRequestContext
) {

    suspend operator fun invoke(): LoadOutcome2 {
        val activeShow = manager.activeShows[request.request.placement]

        // Both conditions are required: a newer request may own the placement, or the request may
        // carry an older generation, e.g. generation 3 against manager.version 4 is stale.
        val shouldProcessResult =
            activeShow?.request?.requestId == request.request.requestId && request.request.generation == manager.version
        if (!shouldProcessResult) {
            // 响应已不是当前记录的请求，无法再展示，加载到的广告直接销毁
            if (result is SuccessWrapper) {
                val loadedState = result.result
                if (loadedState is LoadedState) {
                    manager.sendEvent(loadedState.handle)
                }
            }
            // 请求尚未完成时不再等待它的结果
            if (!request.completion.isCompleted) {
                return LoadOutcome2.Stale
            }
            // The completion is already done here, so await returns at once with the outcome
            // recorded earlier.
            return request.completion.await()
        }

        // Removed before handling, so a second result for the same request fails the ownership
        // check and takes the stale path.
        manager.activeShows.remove(request.request.placement)
        val placementKey = request.request.placement
        // Throws IllegalArgumentException if the config has no entry for this key, after the
        // active show has already been removed.
        val placementConfig = requireNotNull(manager.config.placements[placementKey.key])

        when (result) {
            is CacheValue -> {
                // CacheValue is handled as a timeout: the placement returns to Idle and a
                // load-fail event with message "timeout" is emitted.
                manager.setPlacementState(placementKey, Idle)
                manager.emitEvent(
                    eventType = AdEvent3.AD_LOAD_FAIL,
                    context = placement,
                    placement = placementKey,
                    placementConfig = placementConfig,
                    errorMessage = "timeout"
                )
                request.completion.complete(LoadOutcome2.Timeout)
                return LoadOutcome2.Timeout
            }

            is SuccessWrapper -> {
                when (val loadResult = result.result) {
                    is LoadedState -> {
                        // 模板广告不匹配
                        if (placementKey.key.type == AdType.TEMPLATE_FEED
                            && loadResult.handle.source != AdFormat.Template
                        ) {
                            // The mismatched handle is released through sendEvent and never
                            // cached; the outcome is ConfigFlow.
                            manager.sendEvent(loadResult.handle)
                            manager.setPlacementState(
                                placementKey,
                                FailedResult("unsupported_creative")
                            )
                            manager.emitEvent(
                                eventType = AdEvent3.AD_LOAD_FAIL,
                                context = placement,
                                placement = placementKey,
                                placementConfig = placementConfig,
                                errorMessage = "unsupported_creative"
                            )
                            request.completion.complete(LoadOutcome2.ConfigFlow)
                            return LoadOutcome2.ConfigFlow
                        }
                        // 销毁之前缓存的广告
                        manager.pendingRequests[placementKey]?.let {
                            manager.sendEvent(it.handle)
                        }
                        // Keeps at most one cached ad per placement; the new entry records the
                        // current manager version and the request's placementId.
                        manager.pendingRequests[placementKey] =
                            CachedAd(
                                handle = loadResult.handle,
                                generation = manager.version,
                                placementId = request.request.placementId
                            )
                        manager.setPlacementState(
                            placementKey,
                            LoadResultPending
                        )
                        manager.emitEvent(
                            eventType = AdEvent3.AD_LOAD_SUCCESS,
                            context = placement,
                            placement = placementKey,
                            placementConfig = placementConfig,
                        )
                        // A successful load is reported to waiters and caller as
                        // LoadOutcome2.Skipped.
                        request.completion.complete(LoadOutcome2.Skipped)
                        return LoadOutcome2.Skipped
                    }

                    is FailedWithCode -> {
                        // The stored state gets the message cut by trimToMaxLength, while the
                        // emitted event below carries the untrimmed message.
                        manager.setPlacementState(
                            placementKey,
                            FailedResult(trimToMaxLength(loadResult.message))
                        )
                        manager.emitEvent(
                            eventType = AdEvent3.AD_LOAD_FAIL,
                            context = placement,
                            placement = placementKey,
                            placementConfig = placementConfig,
                            errorCode = loadResult.code,
                            errorMessage = loadResult.message
                        )
                        // A no-fill error emits AD_NO_FILL as well as the AD_LOAD_FAIL already
                        // sent, so it appears under both event types.
                        if (loadResult.kind == ErrorKind.NoFill) {
                            manager.emitEvent(
                                eventType = AdEvent3.AD_NO_FILL,
                                context = placement,
                                placement = placementKey,
                                placementConfig = placementConfig,
                                errorCode = loadResult.code,
                                errorMessage = loadResult.message
                            )
                        }
                        // The outcome carries the trimmed message, matching the placement state
                        // set above.
                        val outcome = FailedWithCode2(
                            loadResult.code,
                            trimToMaxLength(loadResult.message)
                        )
                        request.completion.complete(outcome)
                        return outcome
                    }
                }
            }
        }
    }

}
