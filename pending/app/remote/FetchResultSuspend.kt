/*
 * Requests an OCR upload URL through the retrying executor, with write retries off, and wraps the
 * response as ApiResult.
 */
package app.remote

import app.network.AppNetwork
import app.result.toApiResult

suspend fun fetchResult(ocrUploadUrlRequestDto: OcrUploadUrlRequestDto): ApiResult =
    AppNetwork.executeWithRetry(retryWrites = false) {
        AppNetwork.requireClient().create(ApiService::class.java).requestOcrUploadUrl(ocrUploadUrlRequestDto)
    }.toApiResult()
