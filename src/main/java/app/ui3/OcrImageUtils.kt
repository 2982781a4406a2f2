/*
 * Turns a content-URI photo into an upright JPEG for OCR upload, or into an upright bitmap for
 * preview. queryImageInfo reads the display name, size, pixel bounds and EXIF orientation.
 * decodeOrientedBitmap decodes the image, applies the user's quarter turns and caps the longer
 * side at 2048 px. compressForUpload then flattens the bitmap onto white and writes a cache-file
 * JPEG, lowering quality and then shrinking until it fits 8 MiB, reporting progress from 9 to 20.
 * Each intermediate bitmap is recycled once its replacement exists.
 */
package app.ui3

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.remote.PreparedOcrImage
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Tried in this order on every size pass; the index is added to 16 for progress, so a pass reports
 * 16 to 19.
 */
private val qualityLevels = intArrayOf(90, 80, 70, 60)

/**
 * Matched after sanitizeMimeType lowercases, so uppercase input still passes.
 */
private val mimeTypeRegex = Regex("image/[a-z0-9!#\$&^_.+-]+")

fun queryImageInfo(resolver: ContentResolver, uri: Uri): OcrImageInfo {
    var displayName: String? = null
    var sizeBytes: Long? = null
    // A failed query leaves the name and size null instead of aborting the whole lookup.
    runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                    displayName = cursor.getString(nameIndex)
                }
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    sizeBytes = cursor.getLong(sizeIndex).takeIf { it >= 0 }
                }
            }
        }
    }
    // Asset descriptors report an unknown length as a negative value, which the filter turns back
    // into null.
    if (sizeBytes == null) {
        sizeBytes = runCatching {
            resolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                descriptor.length.takeIf { it >= 0 }
            }
        }.getOrNull()
    }
    // Reads only the header, so outWidth, outHeight and outMimeType are filled without allocating
    // pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // Unlike the name and size lookups, an unopenable stream is fatal here.
    val boundsStream = resolver.openInputStream(uri) ?: error("OCR image cannot be opened.")
    boundsStream.use { stream -> BitmapFactory.decodeStream(stream, null, bounds) }
    // -1 marks an orientation that could not be read from EXIF.
    val orientation = try {
        // A fresh stream is needed because the bounds decode consumed the first one. Both a null
        // stream and a parsing error end as -1.
        resolver.openInputStream(uri)?.use { stream ->
            ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        } ?: error("OCR image cannot be opened for EXIF metadata.")
    } catch (e: Exception) {
        -1
    }
    // The resolver's type wins; the type sniffed from the header is the fallback.
    return OcrImageInfo(
        displayName = displayName,
        sizeBytes = sizeBytes,
        mimeType = resolver.getType(uri) ?: bounds.outMimeType,
        width = bounds.outWidth,
        height = bounds.outHeight,
        exifOrientation = orientation
    )
}

suspend fun compressForUpload(
    context: Context,
    uri: Uri,
    info: OcrImageInfo,
    rotationQuarterTurns: Int,
    progress: (Int) -> Unit
): PreparedOcrImage {
    val output = createCacheFile(context, ".jpg")
    var completed = false
    // Tracks the newest bitmap so the finally block can recycle it whatever step fails.
    var processed: Bitmap? = null
    try {
        coroutineContext.ensureActive()
        val oriented = decodeOrientedBitmap(context, uri, info, rotationQuarterTurns)
        processed = oriented
        progress(9)
        // decodeOrientedBitmap already caps at 2048, so this normally returns the same bitmap and
        // the recycle is a no-op.
        val downscaled = oriented.downscale()
        oriented.recycleIfReplaced(downscaled)
        processed = downscaled
        progress(13)
        // JPEG has no alpha, so transparent areas are flattened onto white.
        val opaque = Bitmap.createBitmap(downscaled.width, downscaled.height, Bitmap.Config.ARGB_8888)
        Canvas(opaque).apply {
            drawColor(Color.WHITE)
            drawBitmap(downscaled, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        }
        downscaled.recycleIfReplaced(opaque)
        processed = opaque
        progress(16)
        // compressToLimit recycles its receiver when it finishes, which is why the finally block
        // checks isRecycled first.
        opaque.compressToLimit(output, progress)
        val finalSize = output.length()
        // 8_388_608 is 8 × 1024 × 1024 bytes; an empty file is rejected as well.
        require(finalSize in 1..8_388_608L) {
            "OCR image could not be compressed within the upload limit."
        }
        progress(20)
        return PreparedOcrImage(
            file = output,
            fileName = "ocr-${System.currentTimeMillis()}.jpg",
            contentType = "image/jpeg",
            fileSize = finalSize
        ).also { completed = true }
    } finally {
        if (processed != null && !processed.isRecycled) processed.recycle()
        // completed is only set once the result exists, so exceptions and cancellation delete the
        // partial file.
        if (!completed) output.delete()
    }
}

fun createCacheFile(context: Context, suffix: String): File {
    val directory = File(context.cacheDir, "photo-read")
    // mkdirs returns false when the directory already exists, which isDirectory accepts.
    check(directory.mkdirs() || directory.isDirectory) {
        "OCR image cache directory is unavailable."
    }
    // A unique temp name keeps concurrent uploads from overwriting each other.
    return File.createTempFile("ocr-upload-", suffix, directory)
}

fun decodeOrientedBitmap(context: Context, uri: Uri, info: OcrImageInfo, quarterTurns: Int): Bitmap {
    // ImageDecoder applies EXIF orientation itself; the older path needs the orientation read by
    // queryImageInfo.
    val decoded = if (Build.VERSION.SDK_INT >= 28) {
        val source = ImageDecoder.createSource(context.contentResolver, uri)
        ImageDecoder.decodeBitmap(source, ImageDownscaler())
    } else {
        decodeLegacyOriented(context, uri, info)
    }
    // Normalises negative or large counts: -1 gives 3, which is 270°, and 5 gives 1, which is 90°.
    val degrees = ((quarterTurns % 4) + 4) % 4 * 90f
    var transformed = decoded
    return try {
        transformed = if (degrees == 0f) {
            decoded
        } else {
            val matrix = Matrix().apply { setRotate(degrees) }
            Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        }
        decoded.recycleIfReplaced(transformed)
        // The size cap is applied after rotation, so the longer side is always the one limited.
        transformed.downscale().also { transformed.recycleIfReplaced(it) }
    } catch (error: Exception) {
        // If rotation itself threw, transformed still refers to decoded, so the source bitmap is
        // freed.
        if (transformed.isRecycled.not()) transformed.recycle()
        throw error
    }
}

private fun decodeLegacyOriented(context: Context, uri: Uri, info: OcrImageInfo): Bitmap {
    // The legacy path refuses to guess an orientation that could not be read.
    check(info.exifOrientation != -1) {
        "OCR image orientation could not be read."
    }
    var sample = 1
    val largestDimension = maxOf(info.width, info.height)
    if (info.width > 0 && info.height > 0) {
        // Doubles the sample while the rounded-up side exceeds 2048. For a 6000 px side: 6000,
        // then 3000, then 1500, so the sample is 4. With unknown bounds the sample stays 1.
        while ((largestDimension + sample.toLong() - 1L) / sample > 2048 && sample <= Int.MAX_VALUE / 2) {
            sample *= 2
        }
    }
    val options = BitmapFactory.Options().apply {
        inSampleSize = sample
        inPreferredConfig = Bitmap.Config.ARGB_8888
    }
    val decoded = context.contentResolver.openInputStream(uri)?.use { stream ->
        BitmapFactory.decodeStream(stream, null, options)
    } ?: error("OCR image could not be decoded.")
    val matrix = Matrix()
    // Flip cases combine a rotation with a horizontal mirror applied afterwards.
    when (info.exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
            matrix.setRotate(180f)
            matrix.postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_TRANSPOSE -> {
            matrix.setRotate(90f)
            matrix.postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_TRANSVERSE -> {
            matrix.setRotate(-90f)
            matrix.postScale(-1f, 1f)
        }
    }
    // This range covers every orientation except normal and undefined; those return the decoded
    // bitmap untouched.
    return if (info.exifOrientation in ExifInterface.ORIENTATION_FLIP_HORIZONTAL..ExifInterface.ORIENTATION_ROTATE_270) {
        Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true).also {
            decoded.recycleIfReplaced(it)
        }
    } else decoded
}

/**
 * Each pass tries every quality level. If none fits, the bitmap shrinks to 80% and the next pass
 * starts.
 */
private suspend fun Bitmap.compressToLimit(output: File, progress: (Int) -> Unit) {
    var current = this
    try {
        while (true) {
            qualityLevels.forEachIndexed { index, quality ->
                coroutineContext.ensureActive()
                // Overwrites the file on each attempt, so it only ever holds the latest encoding.
                FileOutputStream(output, false).use { stream ->
                    check(current.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                        "OCR image compression failed."
                    }
                }
                progress(16 + index)
                if (output.length() in 1..8_388_608L) return
            }
            // Stops shrinking once the longer side is 256 px or less. From 2048 that takes ten
            // shrinks (2048, 1638, 1311, and so on).
            check(maxOf(current.width, current.height) > 256) {
                "OCR image could not be compressed within the upload limit."
            }
            // For example, 2048×1536 becomes 1638×1229.
            val nextWidth = (current.width * 0.8f).roundToInt().coerceAtLeast(1)
            val nextHeight = (current.height * 0.8f).roundToInt().coerceAtLeast(1)
            val next = Bitmap.createScaledBitmap(current, nextWidth, nextHeight, true)
            current.recycleIfReplaced(next)
            current = next
        }
    } finally {
        // current starts as the receiver, so the caller's bitmap is recycled here too.
        if (!current.isRecycled) current.recycle()
    }
}

/**
 * "Image/JPEG; charset=x" becomes "image/jpeg". Non-image types and values over 100 characters
 * give null.
 */
fun sanitizeMimeType(value: String?): String? = value
    ?.substringBefore(';')
    ?.trim()
    ?.lowercase(Locale.ROOT)
    ?.takeIf { it.length <= 100 && mimeTypeRegex.matches(it) }

suspend fun loadImageForOcr(
    context: Context,
    uri: Uri,
    quarterTurns: Int,
    onProgress: (Int) -> Unit
): PreparedOcrImage = withContext(Dispatchers.IO) {
    val info = queryImageInfo(context.contentResolver, uri)
    // Both steps, including the blocking resolver queries, run on the IO dispatcher.
    compressForUpload(context, uri, info, quarterTurns) { percent -> onProgress(percent) }
}

/** The picture at [uri] as the preview shows it: upright, turned by [quarterTurns], at most 2048 px a side. */
suspend fun photoUriToImageBitmap(context: Context, uri: Uri, quarterTurns: Int = 0): ImageBitmap = withContext(Dispatchers.IO) {
    // The bitmap goes to the caller, so it is not recycled here.
    decodeOrientedBitmap(context, uri, queryImageInfo(context.contentResolver, uri), quarterTurns).asImageBitmap()
}

fun Bitmap.recycleIfReplaced(replacement: Bitmap) {
    // The identity check means a method that returned its own receiver leaves that bitmap alive.
    if (this !== replacement && !isRecycled) recycle()
}

fun Bitmap.downscale(): Bitmap {
    val largestDimension = maxOf(width, height)
    // Returns the receiver itself when it is already small enough, so callers pair this with
    // recycleIfReplaced.
    if (largestDimension <= 2048) return this
    // For 4000×3000 the multiplier is 0.512, giving 2048×1536.
    val multiplier = 2048f / largestDimension.toFloat()
    val width = (width * multiplier).roundToInt().coerceAtLeast(1)
    val height = (height * multiplier).roundToInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(this, width, height, true)
}
