/*
 * Obtains a bitmap for a trimmed URL at the requested decode size and hands it on. Delivery
 * happens only while the job's generation is still current; an outdated result is dropped
 * silently.
 */
package image.cache

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

class DeliverBitmapJob(
    private val cache: ImageCache,
    private val url: String,
    private val decodeSize: Int,
    private val generation: Long,
    private val validator: Ref.ObjectRef<Bitmap?>,
    private val callback: (Bitmap) -> Unit,
) {
    suspend fun run(resource: RemoteImageResource) {
        val bitmap = cache.loadBitmap(
            url = url.trim(),
            resource = resource,
            requestedSize = decodeSize,
            jobGeneration = generation,
        )
        if (!cache.runtime.isCurrent(generation)) return
        // The validator is set before the callback runs, so code called from the callback already
        // sees this bitmap in it.
        validator.element = bitmap
        callback.invoke(bitmap)
    }
}
