/*
 * Uploads an OCR image in three steps: it requests an upload URL for the prepared image, uploads
 * the file with progress callbacks, then completes recognition by image URL and returns the
 * non-blank trimmed text lines.
 */
package app.remote


class OcrUploader {
    suspend fun uploadOcrImage(image: PreparedOcrImage, isCount: (Long, Long) -> Unit): List<String> {
        try {
            image.validateFile()
            val response = requestUrl(
                OcrUploadUrlRequestDto(
                    image.fileName,
                    image.contentType,
                    image.fileSize
                )
            )
            val request = normalizeUploadRequest(response)
            // The file is checked again after the URL request and before the upload.
            image.validateFile()
            // Progress is reported as zero of the full size before any bytes are sent.
            isCount(0, image.fileSize)
            uploadAction(image, request, isCount)
            val result = completeAction(request.imageUrl)
            return result.lines.map { it.trim() }.filter { it.isNotEmpty() }
        } finally {
            // The prepared image is removed whether or not the upload succeeded
            runCatching { image.file.delete() }
        }
    }

    private val requestUrl: suspend (OcrUploadUrlRequestDto) -> OcrUploadUrlResponseDto =
        { request -> requestOcrUploadUrl(request) }

    private val uploadAction: suspend (PreparedOcrImage, OcrUploadUrlResponseDto, (Long, Long) -> Unit) -> Unit =
        OcrImageUploader()::uploadImage

    private val completeAction: suspend (String) -> OcrRecognitionResponseDto =
        { imageUrl -> completeOcrUpload(imageUrl) }
}
