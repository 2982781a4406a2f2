/*
 * Sends the keyword as an OCR recognition request through executeWithRetry and returns the
 * unwrapped outcome.
 */
package app.remote

import app.network.ApiClient
import app.result.unwrap

private suspend fun keywordRequest(keyword: String): Any? {
    return unwrap(ApiClient.executeWithRetry(false) {
        ApiClient.requireClient().create(ApiService::class.java).query(OcrRecognitionRequestDto(keyword))
    })
}
