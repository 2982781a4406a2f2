/*
 * Immutable holder for an image's file name, size, content type, pixel dimensions and EXIF
 * orientation; only the first three may be null.
 */
package app.ui3

internal data class PhotoReadImageMetadata(
    val fileName: String?,
    val fileSize: Long?,
    val contentType: String?,
    val width: Int,
    val height: Int,
    val exifOrientation: Int,
)
