package app.ads

/** The ad manager's published state: the SDK state and each placement's load state. */
data class AdManagerSnapshot(
    val sdkState: AppEvent,
    val placements: Map<AdPlacement, LoadResultMarker>,
) {
    val sdkStatus: AppEvent get() = sdkState
}

/** The ad SDK's state as the manager sees it. */
sealed interface AppEvent

/** Not started yet (also the state after a release). */
object DragInvoker : AppEvent {
    override fun toString() = "NotStarted"
}

/** Started, with the personalization applied: ads may load and show. */
object ListClickCallback : AppEvent {
    override fun toString() = "Ready"
}

/** Started and configured, waiting for personalization to be applied. */
object Active : AppEvent {
    override fun toString() = "Started"
}

/** The outcome of starting the SDK. */
sealed interface StartResult : AppEvent

object Started : StartResult

/** A placement with no ad, loading or shown. */
object Idle : LoadResultMarker

object Loading : LoadResultMarker

/** A loaded ad is cached and ready to show. */
object LoadResultPending : LoadResultMarker

object PlacementShowing : LoadResultMarker
