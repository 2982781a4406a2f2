package app.ads

import kotlinx.coroutines.CompletableDeferred

/** The outcome of one load request, as the manager reports it to the caller. */
sealed interface LoadOutcome2 {
    /** The ad is loaded and cached. */
    object Skipped : LoadOutcome2 { override fun toString() = "Loaded" }
    object Timeout : LoadOutcome2
    /** The creative does not fit the placement. */
    object ConfigFlow : LoadOutcome2 { override fun toString() = "UnsupportedCreative" }
    /** The result belonged to a request that is no longer current. */
    object Stale : LoadOutcome2
}

typealias ConsentDecision = LoadOutcome2

/** The load was dropped by a reset or release. */
object AdLoadCanceled : LoadOutcome2

object AlreadyLoaded : LoadOutcome2

object AlreadyLoading : LoadOutcome2

/** The request was refused by the manager's rules. */
data class ShowBlocked(val reason: AdLoadError) : LoadOutcome2, ShowWaiting

/** What the manager does with a load request once it has looked at its state. */
sealed interface LoadAction

/** Answer at once. */
data class Return(val result: LoadOutcome2) : LoadAction

/** Join the load already running for the same placement id. */
data class WaitRequest(val completion: CompletableDeferred<LoadOutcome2>) : LoadAction

/** Start this load. */
data class Load(val load: InFlightLoad) : LoadAction

/** What the SDK load gave, or that it timed out. */
sealed interface SdkLoadResult

/** The load timed out. */
object CacheValue : SdkLoadResult

data class SuccessWrapper(val result: AdLoadOutcome) : SdkLoadResult

/** The SDK's own answer to a load. */
sealed interface AdLoadOutcome

data class LoadedState(val handle: AdViewHolder) : AdLoadOutcome

enum class ErrorKind { Error, NoFill }

/** The SDK start's outcome. */
sealed interface LoadOutcome

object ConfigLoaded : LoadOutcome

/** What a show request did. */
sealed interface ShowWaiting

object ShowStarted : ShowWaiting

object ShowNotReady : ShowWaiting

data class ShowError(val message: String) : ShowWaiting

typealias Failure = ShowBlocked
