/*
 * Streams a prepared image file into an OkHttp request body and calls onProgress after each chunk
 * is written. contentLength reports image.fileSize, so writeTo has to write exactly that many
 * bytes. It throws an IOException if the file ends early or still has bytes left after that count.
 */
package app.remote

import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ImageRequestBody(
    val image: PreparedOcrImage,
    private val mediaType: MediaType?,
    private val onProgress: (bytesWritten: Long, totalBytes: Long) -> Unit,
) : RequestBody() {
    override fun contentLength(): Long = image.fileSize

    override fun contentType(): MediaType? = mediaType

    override fun writeTo(sink: BufferedSink) {
        FileInputStream(image.file).use { stream ->
            val buffer = ByteArray(65536)
            var uploadedBytes = 0L
            // For example, a 150000-byte file is written in chunks of 65536, 65536 and 18928
            // bytes.
            while (uploadedBytes < image.fileSize) {
                val expectedReadSize = minOf(
                    65536L,
                    image.fileSize - uploadedBytes,
                ).toInt()
                // An end of stream before fileSize bytes have been read means the file is shorter
                // than reported.
                val readSize = stream.read(buffer, 0, expectedReadSize).also { size ->
                    if (size == -1) throw IOException("OCR image file changed while uploading.")
                }
                sink.write(buffer, 0, readSize)
                uploadedBytes += readSize
                onProgress(uploadedBytes, image.fileSize)
            }
            // A readable extra byte means the file is longer than the reported content length.
            if (stream.read() != -1) throw IOException("OCR image file changed while uploading.")
        }
    }
}
