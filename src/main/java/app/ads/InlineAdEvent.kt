package app.ads

/** What happened to an inline ad's attempt; AppInlineAd reduces these into InlineAdAttemptState. */
sealed interface InlineAdEvent

/** A load for this request generation started. */
data class RequestStarted(val generation: Int) : InlineAdEvent

/** The ad of this generation is loaded and may be shown. */
data class RequestReady(val generation: Int) : InlineAdEvent

/** The load of this generation ended without an ad. */
data class RequestFinished(val generation: Int) : InlineAdEvent

/** The show started. */
object AcceptedState : InlineAdEvent

/** The show was refused or failed. */
object DeclinedState : InlineAdEvent

/** The user dismissed the ad. */
object DismissedState : InlineAdEvent

/** The launch splash's phase. */
enum class CanPreloadFunction { WAITING_FOR_PRIVACY, ATTEMPTING, FINISHED }

/** What moves the launch splash's phase on. */
sealed interface AdEventSink

data class EligibilityChanged(val privacyAccepted: Boolean, val adEligible: Boolean, val suppressed: Boolean) : AdEventSink

/** The splash closed, failed or timed out. */
object AdFinished : AdEventSink
