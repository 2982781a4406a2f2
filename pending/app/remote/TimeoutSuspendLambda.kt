/*
 * Runs a retried fetchFetchResultSuspend call for the upload-URL request inside awaitOcrService
 * and returns what that yields.
 */
package app.remote

import app.network.ApiClient

private suspend fun fetchWithTimeout(request: OcrUploadUrlRequestDto) = OcrUploadUtils.awaitOcrService(30000L) {
    ApiClient.executeWithRetry(false) {
        ApiClient.requireClient().create(ApiService::class.java).fetchFetchResultSuspend(request)
    }
}
