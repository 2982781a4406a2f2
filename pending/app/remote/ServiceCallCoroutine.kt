/*
 * Builds ApiService from the shared network client and returns its fetch result.
 */
package app.remote

import app.network.Network

internal class ServiceCallCoroutine {
    suspend fun invoke(): Any? =
        Network.requireClient().create(ApiService::class.java).fetch()
}
