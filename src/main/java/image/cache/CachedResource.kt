/*
 * Holds one cache entry's body bytes, save time, etag and lastModified text.
 */
package image.cache

internal data class CachedResource(
    val bytes: ByteArray,
    val savedAtMillis: Long,
    val etag: String?,
    val lastModified: String?
)
