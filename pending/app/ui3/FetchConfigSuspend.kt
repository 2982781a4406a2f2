/*
 * Creates an ApiService from the required shared client and fetches the configuration.
 */
package app.ui3

import app.network.ValmetiaNetwork
import app.remote.ApiService

suspend fun fetchConfigSuspend() =
    ValmetiaNetwork.requireClient().create(ApiService::class.java).fetchConfig()
