/*
 * Describes an image file prepared for OCR upload and validates it on construction. The name must
 * be non-blank and at most 255 characters. The content type must be at most 100 characters, parse
 * as an OkHttp media type and have type image. The declared size must be between 1 and 8388608
 * bytes (8 MiB) and must equal the file's length on disk.
 */
package app.remote

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull

data class PreparedOcrImage(
  val file: File,
  val fileName: String,
  val contentType: String,
  val fileSize: Long,
) {
  init {
    require(!fileName.isBlank()) { "OCR image file name must not be blank." }
    require(fileName.length <= 255) {
      "OCR image file name is too long."
    }
    require(contentType.isNotBlank()) { "OCR image content type must not be blank." }
    require(contentType.length <= 100) {
      "OCR image content type is too long."
    }
    val mediaType = requireNotNull(contentType.toMediaTypeOrNull()) {
      "OCR image content type must be image/*."
    }
    require(mediaType.type.equals("image", ignoreCase = true)) {
      "OCR image content type must be image/*."
    }
    require(fileSize in 1L..8388608L) {
      "OCR image file size is invalid."
    }
    validateFile()
  }

  /**
   * This check is public, so it can be run again before upload to confirm the file still exists at
   * the declared length.
   */
  fun validateFile() {
    require(file.isFile) { "OCR image file does not exist." }
    require(file.length() == fileSize) { "OCR image file size changed." }
  }
}
