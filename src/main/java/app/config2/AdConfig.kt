/*
 * Holds ad settings, by default disabled, with every PlacementKey mapped to
 * AdConfigParser.defaultPlacement in declaration order and three nondecreasing retry backoffs.
 */
package app.config2

data class AdConfig(
    val enabled: Boolean = false,
    val appId: String = "",
    val placements: LinkedHashMap<PlacementKey, AdPlacementConfig> =
        PlacementKey.values().associateWith { AdConfigParser.defaultPlacement(it.type) }
            .toMap(LinkedHashMap()),
    val autoPreload: AdAutoPreloadConfig = AdAutoPreloadConfig(
        enabled = false,
        placements = emptyList(),
        debounceMillis = 1_000,
        retryBackoffSeconds = listOf(30, 120, 600),
    ),
)
