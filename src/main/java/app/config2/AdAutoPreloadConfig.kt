/*
 * Immutable settings with no defaults; every field must be given at construction.
 */
package app.config2

data class AdAutoPreloadConfig(
    val enabled: Boolean,
    val placements: List<String>,
    val debounceMillis: Int,
    val retryBackoffSeconds: List<Int>
)
