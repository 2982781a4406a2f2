package app.remote

import app.network.BusinessError
import app.network.HttpError
import app.network.Success
import app.network.UnknownError
import app.network.ApiResult
import app.network.ValmetiaNetwork
import java.io.IOException

/** How long the OCR business service may take to answer one call. */
private const val OCR_SERVICE_TIMEOUT_MILLIS = 60_000L

private fun ocrApi() = ValmetiaNetwork.requireClient().create(ApiService::class.java)

/** Asks the backend where to PUT the image (POST ocr/upload-url). */
internal suspend fun requestOcrUploadUrl(request: OcrUploadUrlRequestDto): OcrUploadUrlResponseDto =
    awaitOcrService(OCR_SERVICE_TIMEOUT_MILLIS) {
        runCatching { ocrData(ValmetiaNetwork.executeRequest { ocrApi().requestOcrUploadUrl(request) }) as OcrUploadUrlResponseDto }
    }

/** Has the backend recognise the uploaded image (POST ocr/recognize). */
internal suspend fun completeOcrUpload(imageUrl: String): OcrRecognitionResponseDto =
    awaitOcrService(OCR_SERVICE_TIMEOUT_MILLIS) {
        runCatching { ocrData(ValmetiaNetwork.executeRequest { ocrApi().recognizeOcr(OcrRecognitionRequestDto(imageUrl)) }) as OcrRecognitionResponseDto }
    }

/** A failed transport is an IOException (no network); a refusal by the service is an ApiErrorException. */
private fun ocrData(result: ApiResult): Any? = when (result) {
    is Success -> result.data
    is BusinessError -> throw ApiErrorException(result.message, code = result.code)
    is HttpError -> throw ApiErrorException(result.message, result.throwable, result.code)
    is UnknownError -> throw (result.throwable as? IOException ?: ApiErrorException(result.throwable.message ?: "OCR failed", result.throwable))
    else -> throw IOException(result.toString())
}
