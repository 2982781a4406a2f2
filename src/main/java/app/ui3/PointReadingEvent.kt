package app.ui3

/** What a click event told about its source, for the WeChat extractor. */
data class PointReadingEvent(
    val windowId: Int,
    val packageName: String,
    val className: String,
    val text: String?,
    val contentDescription: String?,
    val isPassword: Boolean,
    val hasRichChildNodes: Boolean,
)
