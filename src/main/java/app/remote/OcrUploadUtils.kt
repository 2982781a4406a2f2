package app.remote

import java.io.IOException
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Trims the upload and image URLs of [request] and checks that the upload URL is HTTPS
 * and the image URL is neither empty nor longer than 2048 characters.
 */
internal fun normalizeUploadRequest(
    request: OcrUploadUrlResponseDto
): OcrUploadUrlResponseDto {
    // Unparseable URLs fail here as well as plain HTTP ones, since toHttpUrlOrNull gives null for
    // them.
    val uploadUrl = request.uploadUrl.trim().also { it -> require(it.toHttpUrlOrNull()?.isHttps == true) { "OCR upload URL must use HTTPS." } }

    val imageUrl = request.imageUrl.trim()

    require(imageUrl.isNotEmpty()) { "OCR image URL must not be blank." }
    // The length limit applies after trimming, so surrounding whitespace does not count.
    require(imageUrl.length <= 2_048) { "OCR image URL is too long." }

    // Headers and expiry pass through unchanged; only the two URLs are trimmed.
    return OcrUploadUrlResponseDto(
        uploadUrl = uploadUrl,
        imageUrl = imageUrl,
        uploadHeaders = request.uploadHeaders,
        expiresAt = request.expiresAt
    )
}

/**
 * Runs [block] within [timeoutMs]; a timeout becomes an [IOException],
 * a failed result is rethrown.
 */
internal suspend fun <T> awaitOcrService(
    timeoutMs: Long,
    block: suspend () -> Result<T>
): T {
    // Result is never null, so null here can only mean the timeout elapsed.
    val result = withTimeoutOrNull(timeoutMs) { block() }
        ?: throw IOException("OCR business service was not ready in time.")
    return result.getOrThrow()
}
