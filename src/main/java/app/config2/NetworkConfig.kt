/*
 * Pairs the business API base URL with its Environment.
 */
package app.config2

import app.environment.Environment

data class NetworkConfig(
    val businessApiBaseUrl: String,
    val environment: Environment
)
