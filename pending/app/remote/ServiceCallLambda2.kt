/*
 * Gets the shared client, casts the value b returns for ApiService to ApiService, and returns the
 * Boolean from its call().
 */
package app.remote

import app.network.ApiNetwork

internal class ServiceCallLambda2 : suspend () -> Boolean {
    override suspend operator fun invoke() = ApiNetwork.requireClient().b(ApiService::class.java).let { it as ApiService }.call()
}
