/*
 * Returns the raw fetchItems response from the client's ApiService, with no retry or unwrapping.
 */
package app.remote

import app.network.ApiClient

private suspend fun callService(): Any? {
    return ApiClient.requireClient().create(ApiService::class.java).fetchItems()
}
