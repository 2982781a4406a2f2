package app.ui3

/**
 * mimeTypes keeps insertion order and holds each type once; text may be null.
 */
data class ImeClipboardPayload(
    val text: String?,
    val itemCount: Int,
    val mimeTypes: LinkedHashSet<String>,
    val hasUri: Boolean,
    val hasIntent: Boolean,
    val isSensitive: Boolean,
    val clipTimestampMillis: Long,
)
