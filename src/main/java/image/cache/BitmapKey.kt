/*
 * Key for a bitmap, built from its URL, save time and dimension.
 */
package image.cache

data class BitmapKey(
    val url: String,
    val savedAtMillis: Long,
    val dimension: Int
)
