package app.ui3

/** What the provider and the image header tell of a picked photo; -1 is an unreadable EXIF orientation. */
data class OcrImageInfo(
    val displayName: String?,
    val sizeBytes: Long?,
    val mimeType: String?,
    val width: Int,
    val height: Int,
    val exifOrientation: Int,
)
