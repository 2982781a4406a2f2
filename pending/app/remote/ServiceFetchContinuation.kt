/*
 * Creates an ApiService from the required network client and returns the splash service response.
 */
package app.remote

import app.network.AppNetwork

suspend fun fetchService(): SplashServiceDto? {
    val api = AppNetwork.requireClient().create(ApiService::class.java)
    val content = api.getSplashService()
    return content
}
