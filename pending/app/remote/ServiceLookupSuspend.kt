/*
 * Requests an OCR upload URL directly, with no retry and no result conversion.
 */
package app.remote

import app.network.AppNetwork

suspend fun serviceLookup(ocrUploadUrlRequestDto: OcrUploadUrlRequestDto): Any =
    AppNetwork.requireClient().create(ApiService::class.java).requestOcrUploadUrl(ocrUploadUrlRequestDto)
