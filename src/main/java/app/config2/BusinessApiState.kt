package app.config2

/**
 * Where the business API's start stands: loading, unavailable, or ready (RemoteConfigHolder, with
 * its base URL and config values).
 */
interface BusinessApiState

object LoadingState : BusinessApiState

object UnavailableState : BusinessApiState
