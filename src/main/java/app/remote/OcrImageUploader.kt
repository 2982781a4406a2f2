/*
 * Uploads a prepared OCR image with an HTTP PUT to a URL the server supplied, and suspends until
 * the response arrives. The upload descriptor gives both the target URL and the headers to send.
 * The image gives the bytes and a fallback content type, and upload progress reaches the caller
 * through the callback passed to ImageRequestBody. The OkHttp callback is bridged into a
 * cancellable coroutine, and any non-2xx status becomes an IOException.
 */
package app.remote

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class OcrImageUploader(
    private val callFactory: Call.Factory
) {
    constructor() : this(sharedClient)

    suspend fun uploadImage(
        image: PreparedOcrImage,
        upload: OcrUploadUrlResponseDto,
        onProgress: (uploadedBytes: Long, totalBytes: Long) -> Unit,
    ) {
        image.validateFile()
        // The URL is trimmed and parsed first, so a string that fails to parse and a non-HTTPS
        // scheme both fail the require below with IllegalArgumentException.
        val url = upload.uploadUrl.trim().toHttpUrlOrNull()
        require(url?.isHttps == true) { "OCR upload URL must use HTTPS." }
        // A Content-Type header from the descriptor, matched case-insensitively, takes priority
        // over the image's own content type.
        val headerContentType = upload.uploadHeaders.entries
            .firstOrNull { (name, _) -> name.equals("Content-Type", ignoreCase = true) }
            ?.value
        val mediaType = (headerContentType ?: image.contentType).toMediaTypeOrNull()
            ?: throw IllegalArgumentException("OCR image content type is invalid.")
        val requestBody = ImageRequestBody(image, mediaType, onProgress)
        val request = Request.Builder()
            .url(url)
            .apply {
                // header() replaces any earlier value, so if names repeat (case-insensitively),
                // the last one wins.
                upload.uploadHeaders.forEach { (name, value) ->
                    header(name, value)
                }
            }
            .put(requestBody)
            .build()
        val call = callFactory.newCall(request)
        suspendCancellableCoroutine<Response> { continuation ->
            // Cancel the HTTP call when the coroutine is cancelled.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // If the coroutine was already cancelled when the response arrives, the
                    // cancellation handler closes the response so its connection is released.
                    continuation.resume(response) { _ -> response.close() }
                }
            })
        }.use { response ->
            if (!response.isSuccessful) {
                throw IOException(
                    "OCR image upload failed (HTTP ${response.code})."
                )
            }
        }
    }

    companion object {
        /**
         * Every instance built with the no-arg constructor uses this client. Redirects are not
         * followed, so a 3xx reply fails the isSuccessful check and surfaces as an IOException.
         * Failed connections are not retried.
         */
        private val sharedClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }
}
