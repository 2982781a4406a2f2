/*
 * Queries the image info for the URI through the content resolver, then decodes a bitmap from the
 * URI using that info and the given mode. It returns whatever the decoder returns, including null.
 */
package app.ui3

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

class UriContentLoader(
    private val context: Context,
    private val uri: Uri,
    private val mode: Int,
) {

    suspend fun load(): Bitmap? {
        val contentResolver = context.contentResolver
        val imageInfo = OcrImageUtils.queryImageInfo(contentResolver, uri)
        return OcrImageUtils.decodeOrientedBitmap(context, uri, imageInfo, mode)
    }
}
