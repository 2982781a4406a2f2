package image.cache

/**
 * Bytes of a remote image with the validators of its response. cacheable is false when the
 * response forbade storing it.
 */
data class RemoteImageResource(
    val bytes: ByteArray,
    val fetchedAtMs: Long,
    val weakTag: String?,
    val lastModified: String?,
    val cacheable: Boolean,
)
