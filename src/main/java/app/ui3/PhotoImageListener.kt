/*
 * Copies the first image plane's bytes into a new array and passes them to the session's
 * imageListener, and does nothing once the session is closed.
 */
package app.ui3

import android.media.ImageReader

/**
 * 图像可用时读取首个平面的字节并交给会话；出错时由会话关闭并通知。
 */
internal class PhotoImageListener(private val photoSession: CaptureSessionHolder) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        if (!photoSession.closed) {
            try {
                // A null image is skipped, and use closes the image even on failure. Any
                // exception, the empty-bytes check included, closes the session.
                reader.acquireNextImage()?.use { image ->
                    val buffer = image.planes.first().buffer
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    check(bytes.isNotEmpty())
                    photoSession.imageListener.invoke(bytes)
                }
            } catch (e: Exception) {
                photoSession.closeAndNotify()
            }
        }
    }
}
