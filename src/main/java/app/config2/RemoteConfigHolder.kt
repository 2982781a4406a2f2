/*
 * Pairs a base URL with a string map and implements BusinessApiState.
 */
package app.config2

class RemoteConfigHolder(
    val businessApiBaseUrl: String,
    val values: Map<String, String>
) : BusinessApiState
