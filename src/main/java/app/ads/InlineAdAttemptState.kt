/*
 * Immutable inline ad attempt flags; defaults: generation 0, nothing requested, shown, refreshed
 * or exhausted.
 */
package app.ads

data class InlineAdAttemptState(
    val requestGeneration: Int = 0,
    val requestedGeneration: Int? = null,
    val readyToShow: Boolean = false,
    val showStarted: Boolean = false,
    val automaticRefreshUsed: Boolean = false,
    val exhausted: Boolean = false
)
