/*
 * Holds clipboard details; @JvmField makes each property a public field for Java callers.
 */
package app.ui3

data class ImeClipboardPayload(
    @JvmField val text: String?,
    @JvmField val itemCount: Int,
    @JvmField val mimeTypes: LinkedHashSet<String>,
    @JvmField val hasUri: Boolean,
    @JvmField val hasIntent: Boolean,
    @JvmField val isSensitive: Boolean,
    @JvmField val clipTimestampMillis: Long,
)
