/*
 * Passes the keyword straight to query and returns the raw response, with no retry or unwrapping.
 */
package app.remote

import app.network.ApiClient

private suspend fun queryKeyword(keyword: String): Any? {
    return ApiClient.requireClient().create(ApiService::class.java).query(OcrRecognitionRequestDto(keyword))
}
