/*
 * Compares the desired personalization flag with the applied one and tracks which providers failed
 * or were deferred.
 */
package app.ads

data class AdPersonalizationState(
    val desiredEnabled: Boolean,
    val appliedEnabled: Boolean?,
    val failedProviders: Set<String>,
    val deferredProviders: Set<String>,
) {
    /**
     * A null appliedEnabled is never in sync, and deferred providers do not affect the result.
     */
    val isInSync: Boolean
        get() = desiredEnabled == appliedEnabled && failedProviders.isEmpty()
}
