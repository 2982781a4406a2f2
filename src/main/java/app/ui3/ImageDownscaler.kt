/*
 * A decode-time listener that forces software allocation and shrinks any image whose longer edge
 * exceeds 2048 pixels, keeping the aspect ratio.
 */
package app.ui3

import android.graphics.ImageDecoder
import graphics.helpers.ImageHelper
import kotlin.math.roundToInt

class ImageDownscaler : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(
        decoder: ImageDecoder,
        info: ImageDecoder.ImageInfo,
        source: ImageDecoder.Source
    ) {
        val maxDimension = 2048
        ImageHelper.useSoftwareAllocator(decoder)

        val sourceWidth = info.size.width
        val sourceHeight = info.size.height
        val sourceMaxEdge = maxOf(sourceWidth, sourceHeight)
        val targetSize = if (sourceMaxEdge <= maxDimension) {
            sourceWidth to sourceHeight
        } else {
            // 4000×3000 gives scale 0.512 and a 2048×1536 target; each edge is at least 1, so a
            // 10000×1 strip becomes 2048×1.
            val scale = maxDimension.toFloat() / sourceMaxEdge
            val width = (sourceWidth * scale).roundToInt().coerceAtLeast(1)
            val height = (sourceHeight * scale).roundToInt().coerceAtLeast(1)
            width to height
        }
        val (targetWidth, targetHeight) = targetSize

        if (targetWidth != info.size.width || targetHeight != info.size.height) {
            decoder.setTargetSize(targetWidth, targetHeight)
        }
    }
}
