package app.ui3

/**
 * Values read from one accessibility node; bounds are stored as a string.
 */
internal data class AccessibilityReadingSnapshot(
    val packageName: String,
    val windowId: Int,
    val className: String,
    val bounds: String,
    val sourceText: String?,
    val sourceDescription: String?,
    val editable: Boolean,
    val password: Boolean,
    val visible: Boolean,
    val dataSensitive: Boolean,
)
